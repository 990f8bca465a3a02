/*
 * Promotion dialog for com.qihoo360.mobilesafe, with no folder of its own to search. It sets the
 * base fields and routes to either the resume prompt or the install check.
 */
package sdk.com.Joyreach.promotion.otheracvitivy;

import android.content.Intent;
import android.os.Bundle;

import sdk.com.Joyreach.R;

/**   
 * <br>类描述: 其它软件推广
 */
public class PromQihoo360Activity extends PromOtherAppAbstractActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		appId = 30002;
		iconRes = R.drawable.jr_app_icon_qihoo360;
		targetPackage = "com.qihoo360.mobilesafe";
		apkFileName = "com.qihoo360.mobilesafe.apk";
		// With an empty apkDir the first search gets an empty File path. If that finds nothing,
		// startCheck falls back to scanning /sdcard.
		apkDir = "";
		// 点击状态栏的暂停下载按钮，进入恢复弹框提示
		if (getIntent() != null && getIntent().getBooleanExtra("download_bundle_notify_pause_req", false)) {
			showResumePrompt();
		} else {
			startCheck();
		}
	}

	@Override
	protected final void startCheck() {

		launchIntent = new Intent(this, PromQihoo360Activity.class);
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		launchIntent.putExtra("download_bundle_notify_pause_req", true);
		super.startCheck();
	}
}
