package com.tencent.tauth.a;

/**
 * 替身：代替QQ登录SDK（com.tencent.tauth）返回的 open id 结果，a() 即 open id。
 */
public final class a {
	private final String openId;

	public a(String openId) {
		this.openId = openId;
	}

	public final String a() {
		return this.openId;
	}
}
