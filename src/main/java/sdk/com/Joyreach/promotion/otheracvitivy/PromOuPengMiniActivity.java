/*
 * Promotion dialog for com.oupeng.mini.android. onCreate sets the base fields, and startCheck
 * builds a launchIntent that targets this activity before running the shared install check.
 */
package sdk.com.Joyreach.promotion.otheracvitivy;

import android.content.Intent;
import android.os.Bundle;

import sdk.com.Joyreach.R;

/**   
 * <br>类描述: 其它软件推广
 */
public class PromOuPengMiniActivity extends PromOtherAppAbstractActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		appId = 30006;
		iconRes = R.drawable.jr_app_icon_oupeng_mini;
		targetPackage = "com.oupeng.mini.android";
		apkFileName = "com.oupeng.mini.android.apk";
		apkDir = "/sdcard/.sdk.com.joyreach/com.oupeng.mini.android/joyreach/apks";
		// 点击状态栏的暂停下载按钮，进入恢复弹框提示
		if (getIntent() != null && getIntent().getBooleanExtra("download_bundle_notify_pause_req", false)) {
			showResumePrompt();
		} else {
			startCheck();
		}
	}

	@Override
	protected final void startCheck() {

		// FLAG_ACTIVITY_NEW_TASK lets the intent start an activity from a non-activity context.
		// The intent is handed to the download handler in showUpdateDialog.
		launchIntent = new Intent(this, PromOuPengMiniActivity.class);
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		launchIntent.putExtra("download_bundle_notify_pause_req", true);
		super.startCheck();
	}

}
