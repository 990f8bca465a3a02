/*
 * Encrypts and decrypts message bodies for XipEncoder and XipDecoder using one key string shared
 * by both sides. Each encryption draws a fresh random IV and puts it in front of the output, so
 * equal bodies encrypt to different bytes. Both paths derive the same key bytes from the string
 * through the cipher helper.
 */
package sdk.com.Joyreach.util.codec;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang.ArrayUtils;

/**
 * 消息体加解密：AES-128/GCM，密钥为key的UTF-8字节的MD5；密文为12字节随机IV加密文（含16字节校验），
 * 密钥不对时解密失败抛出异常
 */
final class XipCipher {
	private static final int IV_LENGTH = 12;

	private XipCipher() {
	}

	static byte[] encrypt(byte[] body, String key) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			// Output is the IV followed by the ciphertext and tag, so a 10-byte body becomes 12 +
			// 10 + 16 = 38 bytes.
			return ArrayUtils.addAll(iv, cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(body));
		} catch (Exception e) {
			throw new RuntimeException("XipCipher: encrypt failed", e);
		}
	}

	static byte[] decrypt(byte[] data, String key) {
		try {
			byte[] iv = ArrayUtils.subarray(data, 0, IV_LENGTH);
			// If the GCM tag check fails, from a different key or altered bytes, doFinal throws
			// and the catch below wraps it.
			return cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
		} catch (Exception e) {
			throw new RuntimeException("XipCipher: decrypt failed, wrong key?", e);
		}
	}

	private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
		// MD5 always gives 16 bytes, which makes an AES-128 key whatever the length of the key
		// string.
		byte[] k = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(mode, new SecretKeySpec(k, "AES"), new GCMParameterSpec(128, iv));
		return cipher;
	}
}
