package com.tencent.tauth.http;

/**
 * 替身：代替QQ登录SDK（com.tencent.tauth）的请求回调：a(Object) 成功，a() 失败。
 */
public interface c {
	void a(Object result);

	void a();
}
