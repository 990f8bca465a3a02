/*
 * Holds a single shared big-endian NumberCodec; the implementation keeps no state, so one instance
 * serves all callers.
 */
package edu.weltedor.common.serialization.bytebean.codec;

/**
 * 默认数值编解码器
 */
public final class DefaultNumberCodecs {
	private static final NumberCodec BIG_ENDIAN = new BigEndianNumberCodec();

	private DefaultNumberCodecs() {
	}

	/** 大端（网络字节序） */
	public static NumberCodec getBigEndianNumberCodec() {
		return BIG_ENDIAN;
	}

	/**
	 * 大端实现。读取时按无符号拼接byteLen个字节，故字节数等于类型长度时符号正确，窄写时按无符号读回
	 */
	private static final class BigEndianNumberCodec implements NumberCodec {
		@Override
		public final byte[] short2Bytes(short value, int byteLen) {
			return long2Bytes(value, byteLen);
		}

		@Override
		public final byte[] int2Bytes(int value, int byteLen) {
			return long2Bytes(value, byteLen);
		}

		@Override
		public final byte[] long2Bytes(long value, int byteLen) {
			byte[] result = new byte[byteLen];
			// Fills the array from the last byte backwards, taking the low 8 bits at each step.
			// For example, 258 with byteLen 2 gives 0x01 0x02, and any higher bytes beyond byteLen
			// are dropped.
			for (int i = byteLen - 1; i >= 0; i--) {
				result[i] = (byte) value;
				value >>= 8;
			}
			return result;
		}

		@Override
		public final short bytes2Short(byte[] bytes, int byteLen) {
			return (short) bytes2Long(bytes, byteLen);
		}

		@Override
		public final int bytes2Int(byte[] bytes, int byteLen) {
			return (int) bytes2Long(bytes, byteLen);
		}

		@Override
		public final long bytes2Long(byte[] bytes, int byteLen) {
			long result = 0;
			for (int i = 0; i < byteLen; i++) {
				// Masking with 0xff stops sign extension, so bytes 0xFF 0xFF read with byteLen 2
				// give 65535. bytes2Int keeps 65535, while bytes2Short casts it back to -1.
				result = (result << 8) | (bytes[i] & 0xff);
			}
			return result;
		}
	}
}
