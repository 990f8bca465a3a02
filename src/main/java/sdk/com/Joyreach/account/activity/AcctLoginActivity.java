/*
 * Runs the login screen: typed credentials are checked, a network transport is opened, and
 * AccountService is asked to log in, with the result arriving as a message on loginHandler. Quick
 * registration follows the same transport path but reports to registerHandler, which fills the
 * fields with the generated name and password. Saved credentials from AccountService populate
 * savedAccounts, which the popup list adapter reads directly. Successful logins add to that list
 * and the row delete buttons remove from it. QQ sign-in opens a browser auth view whose broadcast
 * reaches AuthReceiver, which obtains an open id and then calls login() again; the receiver lives
 * from onCreate to onDestroy.
 */
package sdk.com.Joyreach.account.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.tauth.TAuthView;

import edu.weltedor.cap.account.bto.xip.LoginResp;
import edu.weltedor.cap.account.bto.xip.RegisterResp;

import java.util.ArrayList;

import sdk.com.Joyreach.AppResources;
import sdk.com.Joyreach.account.manager.AccountManager;
import sdk.com.Joyreach.account.manager.Token;
import sdk.com.Joyreach.account.model.AccountCredential;
import sdk.com.Joyreach.account.model.AccountSession;
import sdk.com.Joyreach.account.service.AccountService;
import sdk.com.Joyreach.net.TransportFactory;
import sdk.com.Joyreach.net.Transport;
import sdk.com.Joyreach.net.exception.NetworkException;

public class AcctLoginActivity extends AcctAbstractActivity {
	/**
	 * Stays null until the QQ callback in AuthReceiver sets it. login() passes it on every call,
	 * so once set it goes with each later login made from this activity.
	 */
	private String qqOpenId = null;
	private Button loginButton;
	private Button registerButton;
	private TextView quickRegView;
	private TextView forgetPswView;
	
	/**
	 * Registered in onCreate for the "com.tencent.auth.BROWSER" action. onDestroy unregisters it
	 * only when it is non-null.
	 */
	private AuthReceiver authReceiver;
	
	/** 用户名下拉按钮 */
	ImageView foldImage;
	/** 已存用户名记录布局 */
	LinearLayout savedInfoLayout;
	/** QQ登录布局*/
	private LinearLayout qqLoginLayout;
	/** 用户名输入框 */
	EditText accountEdit;
	/** 密码输入框 */
	EditText pwEdit;
	/** 显示密码CheckBox */
	private CheckBox showPwCheckBox;
	/** 用户名记录窗口 */
	PopupWindow popupWindow;
	/** 已存用户名列表视图 */
	ListView accountListView;
	
	/** 登录按钮监听器 */
	private View.OnClickListener loginListener;
	/** 注册按钮监听器 */
	private View.OnClickListener registerListener;
	/** 快速注册按钮监听器 */
	private View.OnClickListener quickRegListener;
	/** QQ登录按钮监听器 */
	private View.OnClickListener qqLoginListener;
	
	/** 账户Manager */
	AccountService accountService;
	/** 账户名 */
	private String account;
	/** 密码 */
	private String password;
	Token<String> callback;
	
	/** 进度条 */
	ProgressDialog progressDialog;
	/** 异步网络任务 */
	Transport netTask = null;
	
	/** 用户名列表适配器 */
	AccountListAdapter accountAdapter;
	/** 保存的用户名密码记录 */
	ArrayList<AccountCredential> savedAccounts = new ArrayList<AccountCredential>();
	/** 用户名记录显隐标志 */
	boolean popupShowing = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutRes.jr_acct_login_activity);
		
		callback = AccountManager.getInstance().getToken();
		accountService = AccountService.getInstance(this.getApplicationContext());
		// The list is replaced before the adapter is built below. The adapter reads the
		// savedAccounts field on every call rather than holding its own copy, so it always sees
		// the current list.
		savedAccounts = AccountService.loadUserInfos();
		authReceiver = new AuthReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.tencent.auth.BROWSER");
		// Registration must exist before the QQ browser flow can broadcast its result, because the
		// auth view is started with startActivity and its result comes only through this receiver.
		AcctLoginActivity.this.registerReceiver(authReceiver, filter);
		
		loginListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		};
		
		registerListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AcctLoginActivity.this, AcctRegisterActivity.class);
				// Request code 1 ties into onActivityResult: a result code of 1 there fills both
				// fields from the returned extras and logs in straight away.
				startActivityForResult(intent, 1);
			}
		};
		
		quickRegListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressDialog = ProgressDialog.show(AcctLoginActivity.this, "注册中..", "注册中..请稍后....", true, true);
				// Uses the same sequence as login(): create a transport of type 1, give it
				// accountService's connection, and connect before calling register. On
				// NetworkException, sendConnectError posts to registerHandler under
				// "acct_bundle_register_error", which is the key registerHandler's failure case
				// reads.
				netTask = TransportFactory.createTransport(1);
				netTask.setConnection(AcctLoginActivity.this.accountService.getConnection());
				try {
					netTask.connect();
					AccountService.getInstance(AcctLoginActivity.this).register(netTask, registerHandler, 1, null, null);
				} catch (NetworkException e) {
					e.printStackTrace();
					sendConnectError(registerHandler, "acct_bundle_register_error");
				}
				
			}
		};
		
		qqLoginListener = new View.OnClickListener() {
			public void onClick(View v) {
				// The client id, scope list, target and callback URI all travel as extras. The
				// token later arrives as a broadcast that AuthReceiver handles, not through
				// onActivityResult.
				Intent intent = new Intent(AcctLoginActivity.this, TAuthView.class);
				intent.putExtra("client_id", "YOUR_QQ_APP_ID");
				intent.putExtra("scope", "get_user_info,get_user_profile,add_share,add_topic,list_album,upload_pic,add_album,do_like");
				intent.putExtra("target", "_self");
				intent.putExtra("callback", "sdkapp://auth.qq.com");
				startActivity(intent);
			}
		};
		
		accountAdapter = new AccountListAdapter(getApplicationContext());
		
		loginButton = (Button) findViewById(AppResources.IdRes.jr_btn_login);
		loginButton.setOnClickListener(loginListener);
		registerButton = (Button) findViewById(AppResources.IdRes.jr_btn_register);
		registerButton.setOnClickListener(registerListener);
		quickRegView = (TextView) findViewById(AppResources.IdRes.jr_tv_reg_quick);
		quickRegView.setOnClickListener(quickRegListener);
		forgetPswView = (TextView) findViewById(AppResources.IdRes.jr_tv_forget_psw);
		forgetPswView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AcctLoginActivity.this, AcctFindPswActivity.class);
				startActivity(intent);
			}
		});
		accountEdit = (EditText) findViewById(AppResources.IdRes.jr_et_account);
		pwEdit = (EditText) findViewById(AppResources.IdRes.jr_et_pwd);
		foldImage = (ImageView) findViewById(AppResources.IdRes.jr_iv_unfold_or_fold);
		foldImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// When the popup is open, it is dismissed. The shared OnDismissListener then
				// resets the icon and the flag, so the flag is cleared in one place whether the
				// popup closes by this tap, the back key, an item click or a touch outside.
				if (popupShowing) {
					popupWindow.dismiss();
				} else {
					// With no saved accounts the tap does nothing and the icon is unchanged.
					if (savedAccounts.size() > 0) {
						foldImage.setBackgroundResource(AppResources.DrawableRes.jr_acct_fold);
						popupShowing = true;
						// The popup, its list and its listeners are built once on the first open.
						// Later opens only show and resize it.
						if (popupWindow == null) {
							popupWindow = new PopupWindow(getApplicationContext());
							popupWindow.setBackgroundDrawable(getResources().getDrawable(AppResources.DrawableRes.jr_acct_unfold_bg));
							savedInfoLayout = (LinearLayout) getLayoutInflater().inflate(AppResources.LayoutRes.jr_acct_saved_info_list_layout, null);
							popupWindow.setContentView(savedInfoLayout);
							popupWindow.setTouchable(true);
							popupWindow.setFocusable(true);
							popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
							popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
								@Override
								public void onDismiss() {
									// 设置背景图片
									foldImage.setBackgroundResource(AppResources.DrawableRes.jr_acct_unfold);
									
									popupShowing = false;
								}
							});
							
							// 设置ListView
							accountListView = (ListView) savedInfoLayout.findViewById(AppResources.IdRes.jr_lv_account_list);
							accountListView.setAdapter(accountAdapter);
							
							// ListView点击监听器
							accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
								@Override
								public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
									// Choosing an entry fills both fields and closes the popup but
									// does not log in; the user still presses the login button.
									AccountCredential credential = (AccountCredential) accountAdapter.getItem(position);
									accountEdit.setText(credential.getUserName());
									pwEdit.setText(credential.getPassword());
									popupWindow.dismiss();
								}
							});
						}
						// ListView显示动画
						popupWindow.showAtLocation((View) AcctLoginActivity.this.findViewById(AppResources.IdRes.jr_ll_login_layout),
								Gravity.CENTER_HORIZONTAL, 0, 0);
						// Runs after showAtLocation so the size applies to the shown window: width
						// follows accountEdit's current width, height is 200 pixels, and the
						// offset is 0,0.
						popupWindow.update(0, 0, accountEdit.getWidth(), 200);
					}
				}
			}
		});
		
		showPwCheckBox = (CheckBox) findViewById(AppResources.IdRes.jr_cb_show_pw);
		showPwCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked) {
					// Both branches keep TYPE_CLASS_TEXT and change only the variation, which
					// switches the password between visible and masked.
					pwEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					pwEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
		
		qqLoginLayout = (LinearLayout)findViewById(AppResources.IdRes.jr_ll_login_qq_btn);
		qqLoginLayout.setOnClickListener(qqLoginListener);
	}

	/**
	 * 业务操作成功返回后的Handler
	 * 登录和注册操作是异步方式
	 * 等待返回数据需要handler
	 * */
	private Handler loginHandler = new Handler() {
		// A message with what 1 means success and what 2 means failure, with a Bundle in obj. The
		// dialog is dismissed first in either case. Any other code gives a null toast text.
		public void handleMessage(Message msg) {
			String text = null;
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			
			switch (msg.what) {
			case 1:
				LoginResp successData = AcctLoginActivity.this.accountService.getLoginResp();
				// Fills the shared session from the account and password fields captured in
				// login() plus the user id and token from the server response. The credential is
				// then persisted for the saved list.
				AccountSession accountDetails = AccountManager.getInstance().getAccountDetails();
				accountDetails.setUserName(account);
				accountDetails.setUserId(successData.getUserId());
				accountDetails.setPassword(password);
				accountDetails.setToken(successData.getToken());
				
				AccountCredential userInfo = new AccountCredential();
				userInfo.setUserName(account);
				userInfo.setPassword(password);
				AccountService.saveUserInfo(userInfo);
				
				// 再次登录已记住的账户时替换原来的记录，列表里不重复
				for (int i = savedAccounts.size() - 1; i >= 0; --i) {
					if (account.equals(savedAccounts.get(i).getUserName()))
						savedAccounts.remove(i);
				}
				savedAccounts.add(userInfo);
				accountAdapter.notifyDataSetChanged();
				
				text = successData.getNickname();
				break;
			
			case 2:
				text = ((Bundle) msg.obj).getString("acct_bundle_login_error");
				break;
			}
			
			Toast.makeText(AcctLoginActivity.this, text, Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * 业务操作成功返回后的Handler
	 * 登录和注册操作是异步方式
	 * 等待返回数据需要handler
	 * */
	Handler registerHandler = new Handler() {
		// Success stores the new name, id and token in the session but sets the password to null.
		// The long toast shows "name/password" and the fields are pre-filled, but no login is
		// started here.
		public void handleMessage(Message msg) {
			String text = null;
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			
			switch (msg.what) {
			case 1:
				RegisterResp successData = AcctLoginActivity.this.accountService.getRegisterResp();
				AccountSession accountDetails = AccountManager.getInstance().getAccountDetails();
				accountDetails.setUserName(successData.getUserName());
				accountDetails.setUserId(successData.getUserId());
				accountDetails.setPassword(null);
				accountDetails.setToken(successData.getToken());
				
				text = successData.getUserName() + "/" + successData.getPassword();
				accountEdit.setText(successData.getUserName());
				pwEdit.setText(successData.getPassword());
				
				break;
			
			case 2:
				text = ((Bundle) msg.obj).getString("acct_bundle_register_error");
				break;
			}
			
			Toast.makeText(AcctLoginActivity.this, text, Toast.LENGTH_LONG).show();
		}
	};
	
	/**
	 * 执行登录操作
	 * */
	final void login() {
		// Stores the field values in account and password, which loginHandler reuses on success.
		// The account is checked before the password, so at most one toast appears. A connect
		// failure is routed to loginHandler's failure case through sendConnectError.
		boolean isValidated = true;
		account = accountEdit.getText().toString();
		password = pwEdit.getText().toString();
		if (TextUtils.isEmpty(account)) {
			showToast(getString(AppResources.StringRes.jr_error_account_empty));
			isValidated = false;
		} else if (TextUtils.isEmpty(password)) {
			showToast(getString(AppResources.StringRes.jr_error_psw_empty));
			isValidated = false;
		}
		
		if (isValidated) {
			progressDialog = ProgressDialog.show(AcctLoginActivity.this, "连接中..", "连接中..请稍后....", true, true);
			netTask = TransportFactory.createTransport(1);
			netTask.setConnection(AcctLoginActivity.this.accountService.getConnection());
			try {
				netTask.connect();
				AccountService.getInstance(AcctLoginActivity.this).login(netTask, loginHandler, account, password, qqOpenId);
			} catch (NetworkException e) {
				e.printStackTrace();
				sendConnectError(loginHandler, "acct_bundle_login_error");
			}
		}
	}
	
	/* (非 Javadoc)
	 * 帐户记录弹出和隐藏
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open popup first and returns true, consuming the key so the activity
		// stays. Otherwise the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		if(authReceiver != null) {
			unregisterReceiver(authReceiver);
		}
		super.onDestroy();
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Accepts request code 1 or 2 when the result code is 1. The returned name and password go
		// into the fields, and login() then runs the same validation and network path as a manual
		// login.
		if ( (requestCode == 1 || requestCode == 2) && resultCode == 1) {
			Bundle bundle = intent.getExtras();
			accountEdit.setText(bundle.getString("acct_bundle_user_name"));
			pwEdit.setText(bundle.getString("acct_bundle_password"));
			login();
		}
	}

	/* (非 Javadoc)
	 *@Description 已存用户名列表适配器
	 */
	public final class AccountListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		/** 构造方法 */
		public AccountListAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reads the outer savedAccounts list directly, so every change to that list must be
			// followed by notifyDataSetChanged, as the login success and delete paths do.
			return savedAccounts.size();
		}

		@Override
		public Object getItem(int position) {
			return savedAccounts.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the row position; no stable ids are kept.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			final String name = savedAccounts.get(position).getUserName();
			final String password = savedAccounts.get(position).getPassword();
			// A row view is inflated only when none is recycled. Its holder is stored as the view
			// tag so a reused view skips the findViewById lookups.
			if (convertView == null) {
				holder = new ViewHolder();	
				convertView = inflater.inflate(AppResources.LayoutRes.jr_acct_login_account_list_item, null);
				holder.nameView = (TextView) convertView.findViewById(AppResources.IdRes.jr_tv_login_list_account);
				holder.deleteButton = (ImageButton) convertView.findViewById(AppResources.IdRes.jr_ib_login_list_del);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.nameView.setText(name);
			// The listener is set again on every bind, so a recycled row acts on the entry it now
			// shows. It removes the persisted credential matching that name and password, removes
			// the list entry at position, and refreshes the list.
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AccountCredential userInfo = new AccountCredential();
					userInfo.setUserName(name);
					userInfo.setPassword(password);
					AccountService.removeUserInfo(userInfo);
					savedAccounts.remove(position);
					notifyDataSetChanged();
				}
			});
			
			return convertView;
		}

		/**ListView条目的控件集合*/
		public final class ViewHolder {
			public TextView nameView;
			public ImageButton deleteButton;
		}
	}
	
	/**
	 * @Description QQ授权返回后的广播接收器
	 */
	public class AuthReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only access_token and expires_in are kept; the other extras are read and ignored.
			// The token is stored as the session remark even when it is null.
			Bundle extras = intent.getExtras();
			String token = extras.getString("access_token");
			extras.getString("raw");
			String expires = extras.getString("expires_in");
			extras.getString("error");
			extras.getString("error_description");

			Log.i("AuthReceiver", String.format("expires_in:%s", expires));
			
			AccountSession session = AccountManager.getInstance().getAccountDetails();
			session.setRemark(token);
			// Without a token nothing further happens: no dialog and no message.
			if (token != null) {
				progressDialog = ProgressDialog.show(AcctLoginActivity.this, "登录中..", "登录中..请稍后....", true, true);
				com.tencent.tauth.a_2.a(token, new com.tencent.tauth.http.c() {

					@Override
					public void a(
							final Object openId) {
						// Both callbacks move to the UI thread with runOnUiThread before touching
						// dialogs, toasts or login().
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								AccountSession session = AccountManager.getInstance().getAccountDetails();
								// Stores the value taken from the callback argument as qqOpenId
								// and in the session, then calls login(). That call still needs
								// non-empty account and password fields before any request is
								// sent.
								qqOpenId = ((com.tencent.tauth.a.a) openId).a();
								session.setOpenId(qqOpenId);
								login();
							}
						});
					}

					@Override
					public void a() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// On the failure callback the progress dialog opened above is
								// closed and a login-failed toast is shown.
								if (progressDialog != null) {
									progressDialog.dismiss();
								}
								Toast.makeText(AcctLoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
							}
						});
						
					}
				});
			}
		}
	}
}
