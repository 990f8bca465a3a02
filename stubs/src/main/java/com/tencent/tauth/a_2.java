package com.tencent.tauth;

import java.security.MessageDigest;

import com.tencent.tauth.http.c;

/**
 * 替身：代替QQ登录SDK（com.tencent.tauth）中由访问令牌取 open id 的调用。
 * 不联网：open id 在本地由令牌算出（同一令牌总得同一 open id），空令牌时回调失败。
 */
public final class a_2 {
	private a_2() {
	}

	public static void a(String token, c callback) {
		if (token == null || token.length() == 0) {
			callback.a();
		} else {
			callback.a(new com.tencent.tauth.a.a(md5Hex("openid:" + token).toUpperCase()));
		}
	}

	/** 文本的MD5，32位十六进制 */
	static String md5Hex(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
