/*
 * Shows a static find-password layout whose only wired control is the back button, which finishes
 * this activity.
 */
package sdk.com.Joyreach.account.activity;

import android.os.Bundle;
import android.view.View;

import sdk.com.Joyreach.AppResources;

/**
 * 找回密码界面（登录界面的“忘记密码”打开）：说明通过手机或邮箱找回密码，返回按钮回到登录界面
 */
public class AcctFindPswActivity extends AcctAbstractActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findViewById can return the back button.
		setContentView(AppResources.LayoutRes.jr_acct_find_psw_activity);

		findViewById(AppResources.IdRes.jr_btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
