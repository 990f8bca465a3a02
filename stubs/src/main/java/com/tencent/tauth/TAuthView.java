package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 替身：代替QQ登录SDK（com.tencent.tauth）的授权页面。不联网，不显示网页：
 * 由传入的 client_id、scope、target、callback 在本地生成访问令牌，
 * 以广播 com.tencent.auth.BROWSER 发出 access_token 和 expires_in，然后关闭。
 */
public class TAuthView extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent request = getIntent();
		String seed = request.getStringExtra("client_id") + "|" + request.getStringExtra("scope") + "|"
				+ request.getStringExtra("target") + "|" + request.getStringExtra("callback") + "|" + System.nanoTime();
		Intent result = new Intent("com.tencent.auth.BROWSER");
		result.putExtra("access_token", a_2.md5Hex(seed));
		result.putExtra("expires_in", "7776000");
		sendBroadcast(result);
		finish();
	}
}
