/*
 * Changes the password. The OK button reads the old, new and confirmation fields and, only when
 * new and confirmation match, opens a transport and asks AccountService to change the password.
 * The outcome is posted to handler, which closes the progress dialog and shows a success text or
 * the error string from the message bundle.
 */
package sdk.com.Joyreach.account.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import sdk.com.Joyreach.AppResources;
import sdk.com.Joyreach.account.manager.AccountManager;
import sdk.com.Joyreach.account.manager.Token;
import sdk.com.Joyreach.account.service.AccountService;
import sdk.com.Joyreach.net.TransportFactory;
import sdk.com.Joyreach.net.Transport;
import sdk.com.Joyreach.net.exception.NetworkException;

public class AcctModifyPwActivity extends AcctAbstractActivity {
	EditText oldPwEdit;
	EditText newPwEdit;
	EditText confirmPwEdit;
	
	private Button okButton;
	private View.OnClickListener okListener;
	
	String oldPw;
	String newPw;
	String confirmPw;
	
	AccountService accountService;
	Token<String> callback;
	ProgressDialog progressDialog;
	Transport netTask = null;
	
	/**
	 * Activity创建方法
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutRes.jr_acct_modify_pw_activity);

		accountService = AccountService.getInstance(this);
		callback = AccountManager.getInstance().getToken();
		
		okListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				oldPw = oldPwEdit.getText().toString();
				newPw = newPwEdit.getText().toString();
				confirmPw = confirmPwEdit.getText().toString();
				
				// When the two differ, nothing happens and no message is shown. Empty strings
				// compare equal, so two blank fields still go ahead.
				if (newPw.equals(confirmPw)) {
					progressDialog = ProgressDialog.show(AcctModifyPwActivity.this, "正在提交..", "提交中..请稍后....", true, true);
					netTask = TransportFactory.createTransport(1);
					netTask.setConnection(AcctModifyPwActivity.this.accountService.getConnection());
					try {
						netTask.connect();
						AccountService.getInstance(AcctModifyPwActivity.this).modifyPassword(netTask, handler, oldPw, newPw);
					} catch (NetworkException e) {
						e.printStackTrace();
						// Connect failures are posted to handler under
						// "acct_bundle_register_error", the same key its failure case reads.
						sendConnectError(handler, "acct_bundle_register_error");
					}
					
				}
			}
		};
		
		oldPwEdit = (EditText) findViewById(AppResources.IdRes.jr_ev_modify_pw_old_pw);
		newPwEdit = (EditText) findViewById(AppResources.IdRes.jr_ev_modify_pw_new_pw);
		confirmPwEdit = (EditText) findViewById(AppResources.IdRes.jr_ev_modify_pw_confirm_pw);
		okButton = (Button) findViewById(AppResources.IdRes.jr_btn_modify_pw_ok);
		okButton.setOnClickListener(okListener);
	}
	
	/**
	 * 业务操作成功返回后的Handler
	 * 修改密码操作是异步方式
	 * 等待返回数据需要handler
	 * */
	Handler handler = new Handler() {
		// A message with what 1 shows a fixed success text, and what 2 shows the error string from
		// the Bundle in obj. Any other code gives a null text.
		public void handleMessage(Message msg) {
			String text = null;
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			
			switch (msg.what) {
			case 1:
				text = "修改成功!";
				break;
			
			case 2:
				text = ((Bundle) msg.obj).getString("acct_bundle_register_error");
				break;
			}
			
			Toast.makeText(AcctModifyPwActivity.this, text, Toast.LENGTH_SHORT).show();
		}
	};
}
