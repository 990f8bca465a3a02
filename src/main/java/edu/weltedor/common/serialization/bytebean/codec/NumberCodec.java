/*
 * Contract for converting between numbers and a fixed count of bytes; ListCodec uses it for its
 * 4-byte element count.
 */
package edu.weltedor.common.serialization.bytebean.codec;

/**
 * 数值与字节数组互转，byteLen为字节数（可小于类型本身长度，只写低位字节）
 */
public interface NumberCodec {
	byte[] short2Bytes(short value, int byteLen);

	byte[] int2Bytes(int value, int byteLen);

	byte[] long2Bytes(long value, int byteLen);

	short bytes2Short(byte[] bytes, int byteLen);

	int bytes2Int(byte[] bytes, int byteLen);

	long bytes2Long(byte[] bytes, int byteLen);
}
