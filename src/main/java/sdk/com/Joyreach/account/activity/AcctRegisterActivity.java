/*
 * Collects an account name and a password typed twice, checks them, and sends a registration
 * request through the shared AccountService over a newly connected transport. The outcome comes
 * back as a Message to the activity's handler. With what 1, the new user id and token are copied
 * into the AccountManager session and the activity finishes with result 1. With what 2, the error
 * text is shown as a toast. A progress dialog covers the request, and the handler dismisses it on
 * either outcome.
 */
package sdk.com.Joyreach.account.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import edu.weltedor.cap.account.bto.xip.RegisterResp;

import sdk.com.Joyreach.AppResources;
import sdk.com.Joyreach.account.manager.AccountManager;
import sdk.com.Joyreach.account.model.AccountSession;
import sdk.com.Joyreach.account.service.AccountService;
import sdk.com.Joyreach.net.Transport;
import sdk.com.Joyreach.net.TransportFactory;
import sdk.com.Joyreach.net.exception.NetworkException;

public class AcctRegisterActivity extends AcctAbstractActivity {
	/**
	 * Filled from the input on each register click and read again by the handler on success, so
	 * the session gets the name as typed rather than the one the server returns.
	 */
	String account;
	String password;
	String confirmPassword;
	AccountService accountService;
	EditText accountInput;
	EditText passwordInput;
	EditText confirmInput;
	private Button registerButton;
	private Button backButton;
	private View.OnClickListener registerClickListener;
	Transport transport = null;
	ProgressDialog progressDialog;
	/**
	 * Created with no looper argument, so it binds to the thread that builds the activity; replies
	 * passed in from the transport callback are handled there, where toasts and finish() can run.
	 */
	Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message message) {
			String text = null;
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			switch (message.what) {
			case 1:
				// Reads the reply that AccountService stored on its singleton just before posting
				// this message; the session keeps its password null while the caller still
				// receives the server's name and password in the result intent.
				RegisterResp registerResp = accountService.getRegisterResp();
				AccountSession session = AccountManager.getInstance().getAccountDetails();
				session.setUserName(account);
				session.setUserId(registerResp.getUserId());
				session.setPassword(null);
				session.setToken(registerResp.getToken());

				Intent intent = new Intent();
				intent.putExtra("acct_bundle_user_name", registerResp.getUserName());
				intent.putExtra("acct_bundle_password", registerResp.getPassword());
				// Result code 1 together with the two extras is how the calling activity learns
				// that registration succeeded.
				AcctRegisterActivity.this.setResult(1, intent);
				AcctRegisterActivity.this.finish();
				break;
			// On failure the text is read from the Bundle in message.obj under the key
			// AccountService.register uses, not from message.getData().
			case 2:
				Bundle bundle = (Bundle) message.obj;
				text = bundle.getString("acct_bundle_register_error");
				break;
			}
			if (text != null) // 注册成功时没有提示文字，空文字的Toast会抛出异常
				showToast(text);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutRes.jr_acct_register_activity);
		accountService = AccountService.getInstance(getApplicationContext());
		this.registerClickListener = new View.OnClickListener() {

			@Override
			public final void onClick(View view) {
				// The three inputs are assigned at the end of onCreate, after this listener is
				// built; that works because clicks can only arrive once onCreate has returned.
				account = accountInput.getText().toString();
				password = passwordInput.getText().toString();
				confirmPassword = confirmInput.getText().toString();

				// Checks run in order and stop at the first failure, so at most one toast appears;
				// an empty confirmation reuses the empty-password message.
				boolean isValidated = false;
				if (TextUtils.isEmpty(account)) {
					showToast(getString(AppResources.StringRes.jr_error_account_empty));
				} else if (TextUtils.isEmpty(password)) {
					showToast(getString(AppResources.StringRes.jr_error_psw_empty));
				} else if (TextUtils.isEmpty(confirmPassword)) {
					showToast(getString(AppResources.StringRes.jr_error_psw_empty));
				} else if (!password.equals(confirmPassword)) {
					showToast(getString(AppResources.StringRes.jr_error_diff_psw));
				} else {
					isValidated = true;
				}
				if (isValidated) {
					progressDialog = ProgressDialog.show(AcctRegisterActivity.this, "注册中..", "注册中..请稍后....",
							true, true);

					// A new transport is made for each click and pointed at the service's shared
					// connection; register disconnects it when a reply or a send failure arrives.
					transport = TransportFactory.createTransport(1);
					transport.setConnection(accountService.getConnection());

					try {
						transport.connect();
						// The quick flag is sent as 0, and the result reaches handler as what 1 or
						// what 2.
						AccountService.getInstance(AcctRegisterActivity.this).register(transport, handler, 0, account,
								password);
					} catch (NetworkException e) {
						e.printStackTrace();
						// A failed connect never reaches register, so the handler and the register
						// error key are handed to sendConnectError instead.
						sendConnectError(handler, "acct_bundle_register_error");
					}
				}
			}
		};
		this.registerButton = ((Button) findViewById(AppResources.IdRes.jr_btn_register));
		this.registerButton.setOnClickListener(this.registerClickListener);

		this.backButton = ((Button) findViewById(AppResources.IdRes.jr_btn_back));
		this.backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				AcctRegisterActivity.this.finish();
			}
		});
		this.accountInput = ((EditText) findViewById(AppResources.IdRes.jr_et_account));
		this.passwordInput = ((EditText) findViewById(AppResources.IdRes.jr_et_pwd));
		this.confirmInput = ((EditText) findViewById(AppResources.IdRes.jr_et_pwd_confirm));
	}
}
