/*
 * Derives a repeatable UUID from a name. The name passes through two rounds of prefixed MD5, and
 * the 16-byte result is split into the UUID's high and low longs.
 */
package sdk.com.Joyreach.util;

import edu.weltedor.common.serialization.bytebean.codec.DefaultNumberCodecs;

import java.security.MessageDigest;
import java.util.UUID;

import org.apache.commons.lang.ArrayUtils;

/**
 * UUID生成器
 * 
 */
public final class UuidGenerator {
	/**
	 * 根据name生成UUID
	 */
	public static UUID fromName(String name) {
		byte[] d = computeDigest(name);

		// Bytes 0–7 become the high long and bytes 8–15 the low long, both big-endian. Digest
		// bytes 00 01 … 0F give a high value of 0x0001020304050607.
		long h = DefaultNumberCodecs.getBigEndianNumberCodec().bytes2Long(
				ArrayUtils.subarray(d, 0, 8), 8);
		long l = DefaultNumberCodecs.getBigEndianNumberCodec().bytes2Long(
				ArrayUtils.subarray(d, 8, 16), 8);
		return new UUID(h, l);
	}

	/**
	 * UUID计算辅助函数：两轮带前缀的MD5摘要，出错时返回空数组
	 */
	private static byte[] computeDigest(String name) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			// Round one hashes 't','t' followed by the name's UTF-16BE bytes. Round two hashes
			// 'h','e','h' followed by that 16-byte digest, which exactly fills the 19-byte buffer.
			byte[] nameBytes = name.getBytes("UTF-16BE");
			byte[] n = new byte[nameBytes.length + 2];
			n[0] = 't';
			n[1] = 't';
			System.arraycopy(nameBytes, 0, n, 2, nameBytes.length);
			byte[] first = md5.digest(n);
			byte[] second = new byte[19];
			second[0] = 'h';
			second[1] = 'e';
			second[2] = 'h';
			System.arraycopy(first, 0, second, 3, 16);
			return md5.digest(second);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return new byte[0];
	}
}
