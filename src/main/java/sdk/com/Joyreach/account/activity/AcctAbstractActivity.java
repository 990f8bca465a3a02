package sdk.com.Joyreach.account.activity;

import sdk.com.Joyreach.activity.AbstractActivity;

/**
 * 账户界面（登录、注册、修改密码、找回密码）的基类
 */
public abstract class AcctAbstractActivity extends AbstractActivity {

	@Override
	protected final void exitApp() {
	}
}
