/*
 * Base for the account screens; it disables app exit and lets subclasses report connection
 * failures to their handler.
 */
package sdk.com.Joyreach.account.activity;

import android.os.Bundle;
import android.os.Handler;

import sdk.com.Joyreach.AppResources;
import sdk.com.Joyreach.activity.AbstractActivity;

/**
 * 账户界面（登录、注册、修改密码、找回密码）的基类
 */
public abstract class AcctAbstractActivity extends AbstractActivity {

	/**
	 * Empty and final, so exitApp does nothing on any account screen.
	 */
	@Override
	protected final void exitApp() {
	}

	/** 连接失败时把网络错误文字作为失败结果(what 2)交给界面的Handler：关掉进度条并提示 */
	final void sendConnectError(Handler handler, String errorKey) {
		Bundle bundle = new Bundle();
		bundle.putString(errorKey, getString(AppResources.StringRes.jr_error_network));
		handler.sendMessage(handler.obtainMessage(2, bundle));
	}
}
