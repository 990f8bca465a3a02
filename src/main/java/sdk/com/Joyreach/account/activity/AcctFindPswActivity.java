package sdk.com.Joyreach.account.activity;

import android.os.Bundle;
import android.view.View;

import sdk.com.Joyreach.AppResources;

/**
 * 找回密码界面（登录界面的“忘记密码”打开）：通过手机或邮箱找回，点击后提示找回方法
 */
public class AcctFindPswActivity extends AcctAbstractActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutRes.jr_acct_find_psw_activity);

		findViewById(AppResources.IdRes.jr_ll_find_psw_by_phone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showToast(getString(AppResources.StringRes.jr_tip_find_psw_by_phone));
			}
		});
		findViewById(AppResources.IdRes.jr_ll_find_psw_by_email).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showToast(getString(AppResources.StringRes.jr_tip_find_psw_by_email));
			}
		});
	}
}
