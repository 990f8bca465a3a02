/*
 * Drives the account screens as a user would (login, register, quick register, password change,
 * find-password, QQ authorization and the saved-account list) through Robolectric against the
 * in-process stub server, which is started once for the whole class. Each step fills EditTexts,
 * clicks a view and returns the text of the Toast the screen shows. toastAfter and waitFor keep
 * running the main looper until that Toast appears, which gives the app's network threads time to
 * reply. The stub's accounts live for the whole class. Before each test, the log of received
 * requests and the saved-account file are cleared, so one test's logins never show up in another.
 */
package sdk.com.Joyreach.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.tencent.tauth.TAuthView;

import edu.weltedor.cap.account.bto.xip.LoginReq;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import sdk.com.Joyreach.AppResources.IdRes;
import sdk.com.Joyreach.AppResources.StringRes;
import sdk.com.Joyreach.account.activity.AcctFindPswActivity;
import sdk.com.Joyreach.account.activity.AcctLoginActivity;
import sdk.com.Joyreach.account.activity.AcctModifyPwActivity;
import sdk.com.Joyreach.account.activity.AcctRegisterActivity;
import sdk.com.Joyreach.account.model.AccountCredential;
import sdk.com.Joyreach.account.service.AccountService;
import stubs.server.PlatformStubServer;
import stubs.server.StubAnswers;

/** 账户界面按用户的操作走一遍，对着进程内的替身服务器 */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {
	/**
	 * The wrong-password text comes back from the stub server rather than from a string resource,
	 * so it is compared as a literal.
	 */
	private static final String WRONG_PASSWORD = "密码错误！";

	@BeforeClass
	public static void startServer() throws Exception {
		// The server stays up for every test in the class, so a test that changes an account, such
		// as dora's password change, leaves it changed for the tests that follow.
		PlatformStubServer.start(60200);
		addAccounts();
	}

	/**
	 * Also called from the finally block of dataFolderAccountLogsInOnFreshServer, so that ann, bob
	 * and dora exist again after the stub is reset to its data folder.
	 */
	private static void addAccounts() {
		StubAnswers.addAccount("ann", "pw1");
		StubAnswers.addAccount("bob", "xpw1");
		StubAnswers.addAccount("dora", "old");
	}

	@AfterClass
	public static void stopServer() {
		PlatformStubServer.stop();
	}

	/** AccountService 记住的账户所在的文件（应用私有目录下） */
	private static File saved() {
		// The test later asserts that this file exists after a successful login, so the path has
		// to match where AccountService writes it; deleting it gives each test an empty saved
		// list.
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), "userinfo/userinfo.cfg");
	}

	@Before
	public void clearSavedAccounts() {
		// With the log cleared, received().isEmpty() later in a test means that this test sent
		// nothing.
		PlatformStubServer.clearReceived();
		saved().delete();
	}

	/** 空账户、空密码只提示不发送；错误密码显示服务器的错误；正确的显示昵称并把账户记在私有目录；再次登录不重复记住 */
	@Test
	public void loginChecksFieldsAndRemembersAccount() throws Exception {
		AcctLoginActivity a = Robolectric.setupActivity(AcctLoginActivity.class);
		// Each login call returns the text of the Toast it caused; an empty account and then an
		// empty password each give a local error message.
		assertEquals(str(StringRes.jr_error_account_empty), login(a, "", "pw"));
		assertEquals(str(StringRes.jr_error_psw_empty), login(a, "ann", ""));
		// No request reached the stub, which shows that the two empty-field checks run before
		// anything is sent.
		assertTrue(PlatformStubServer.received().isEmpty());
		assertEquals(WRONG_PASSWORD, login(a, "ann", "bad"));
		// A successful login toasts the nickname, which for ann is "ann".
		assertEquals("ann", login(a, "ann", "pw1"));
		assertTrue(saved().exists());
		// Index 0 is ann because the file was deleted before this test and ann is the only login
		// so far.
		AccountCredential saved = AccountService.loadUserInfos().get(0);
		assertEquals("ann/pw1", saved.getUserName() + "/" + saved.getPassword());
		assertEquals("ann", login(a, "ann", "pw1"));
		// Unfolding opens the popup that savedList() reads from.
		a.findViewById(IdRes.jr_iv_unfold_or_fold).performClick();
		assertEquals(1, savedList().getAdapter().getCount());
	}

	/** 勾选显示密码后，密码框仍是文字输入 */
	@Test
	public void showPasswordKeepsTextInput() {
		// setChecked fires the activity's own listener, which is what changes the password field's
		// input type.
		AcctLoginActivity a = Robolectric.setupActivity(AcctLoginActivity.class);
		((CheckBox) a.findViewById(IdRes.jr_cb_show_pw)).setChecked(true);
		// The expected type combines the text class with the visible-password variation, so the
		// field stays a text field instead of becoming the bare variation.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
				((EditText) a.findViewById(IdRes.jr_et_pwd)).getInputType());
	}

	/** 替身刚启动时，只在数据目录里的账号也能登录 */
	@Test
	public void dataFolderAccountLogsInOnFreshServer() throws Exception {
		// Resets the stub to its data folder as if it had just started; player1 exists only there
		// and not among the accounts added in addAccounts.
		StubAnswers.setDataDir(StubAnswers.dataDir());
		try {
			assertEquals("player1", login(Robolectric.setupActivity(AcctLoginActivity.class), "player1", "123456"));
		} finally {
			addAccounts();
		}
	}

	/** 两次密码不同被拒；注册成功回到登录界面并登录 */
	@Test
	public void registerReturnsToLoginWhichLogsIn() throws Exception {
		AcctLoginActivity login = Robolectric.setupActivity(AcctLoginActivity.class);
		// The register button starts the register screen for a result; Robolectric only records
		// that intent, so the test builds the activity from it.
		login.findViewById(IdRes.jr_btn_register).performClick();
		Intent open = shadowOf(login).getNextStartedActivityForResult().intent;
		AcctRegisterActivity reg = Robolectric.buildActivity(AcctRegisterActivity.class, open).setup().get();
		fill(reg, IdRes.jr_et_account, "carl");
		fill(reg, IdRes.jr_et_pwd, "pw3");
		fill(reg, IdRes.jr_et_pwd_confirm, "pw4");
		assertEquals(str(StringRes.jr_error_diff_psw), click(reg, IdRes.jr_btn_register));
		assertTrue(PlatformStubServer.received().isEmpty());
		fill(reg, IdRes.jr_et_pwd_confirm, "pw3");
		reg.findViewById(IdRes.jr_btn_register).performClick();
		// The registration reply arrives on a network thread, and the screen finishes only after
		// it sets its result, so the loop waits for that.
		waitFor(reg::isFinishing);
		int code = shadowOf(reg).getResultCode();
		Intent data = shadowOf(reg).getResultIntent();
		// Hands the result back to the login screen as the framework would; the login screen then
		// logs in as carl and toasts that name.
		assertEquals("carl", toastAfter(() -> shadowOf(login).receiveResult(open, code, data)));
		assertEquals("carl", text(login, IdRes.jr_et_account));
	}

	/** 快速注册由服务器生成用户名和密码，填入输入框，可以用它登录 */
	@Test
	public void quickRegisterFillsMadeAccount() throws Exception {
		AcctLoginActivity a = Robolectric.setupActivity(AcctLoginActivity.class);
		String made = click(a, IdRes.jr_tv_reg_quick);
		String name = text(a, IdRes.jr_et_account), pwd = text(a, IdRes.jr_et_pwd);
		assertEquals(name + "/" + pwd, made);
		assertEquals(name, click(a, IdRes.jr_btn_login));
	}

	/** 登录后修改密码，新密码可以登录，旧密码不行 */
	@Test
	public void modifyPasswordForLoggedInUser() throws Exception {
		AcctLoginActivity a = Robolectric.setupActivity(AcctLoginActivity.class);
		assertEquals("dora", login(a, "dora", "old"));
		// The modify screen is built without extras, so the user it acts on can only come from the
		// login on the line above.
		AcctModifyPwActivity m = Robolectric.setupActivity(AcctModifyPwActivity.class);
		fill(m, IdRes.jr_ev_modify_pw_old_pw, "old");
		fill(m, IdRes.jr_ev_modify_pw_new_pw, "new");
		fill(m, IdRes.jr_ev_modify_pw_confirm_pw, "new");
		// The success text is a literal shown by the modify screen.
		assertEquals("修改成功!", click(m, IdRes.jr_btn_modify_pw_ok));
		assertEquals("dora", login(a, "dora", "new"));
		// After the change, the old password gets the same server error as any wrong password.
		assertEquals(WRONG_PASSWORD, login(a, "dora", "old"));
	}

	/** “忘记密码”打开找回密码界面 */
	@Test
	public void forgotPasswordOpensFindScreen() throws Exception {
		AcctLoginActivity a = Robolectric.setupActivity(AcctLoginActivity.class);
		a.findViewById(IdRes.jr_tv_forget_psw).performClick();
		// The find-password screen is started with a plain startActivity, not for a result, so
		// getNextStartedActivity is the call that sees it.
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(AcctFindPswActivity.class.getName(), open.getComponent().getClassName());
		AcctFindPswActivity f = Robolectric.buildActivity(AcctFindPswActivity.class, open).setup().get();
		assertNotNull(f.findViewById(IdRes.jr_ll_find_psw_by_email));
		f.findViewById(IdRes.jr_btn_back).performClick();
		// The back button finishes the screen instead of starting another one.
		assertTrue(f.isFinishing());
	}

	/** QQ授权的令牌换得 open id，登录请求带上它 */
	@Test
	public void qqTokenLeadsToLoginWithOpenId() throws Exception {
		AcctLoginActivity a = Robolectric.setupActivity(AcctLoginActivity.class);
		fill(a, IdRes.jr_et_account, "ann");
		fill(a, IdRes.jr_et_pwd, "pw1");
		// The account fields were filled with ann/pw1 beforehand; the QQ button opens the
		// library's authorization activity.
		a.findViewById(IdRes.jr_ll_login_qq_btn).performClick();
		Intent auth = shadowOf(a).getNextStartedActivity();
		assertEquals(TAuthView.class.getName(), auth.getComponent().getClassName());
		// Setting up the authorization activity completes the authorization and leads to a login
		// whose Toast reads "ann".
		assertEquals("ann", toastAfter(() -> Robolectric.buildActivity(TAuthView.class, auth).setup()));
		String token = null;
		// Scans every broadcast the app has sent for the browser-auth action; if there are
		// several, the last one's token wins.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.tencent.auth.BROWSER".equals(i.getAction())) {
				token = i.getStringExtra("access_token");
			}
		}
		assertNotNull(token);
		final String[] openId = new String[1];
		com.tencent.tauth.a_2.a(token, new com.tencent.tauth.http.c() {
			public void a(Object r) {
				openId[0] = ((com.tencent.tauth.a.a) r).a();
			}

			public void a() {
			}
		});
		assertNotNull(openId[0]);
		List<LoginReq> logins = PlatformStubServer.received(LoginReq.class);
		// The most recent LoginReq that the stub received must carry the open id that the token
		// was exchanged for.
		assertEquals(openId[0], logins.get(logins.size() - 1).getOpenId());
	}

	/** 删除一个已存账户后，其余账户的用户名和密码仍然对应 */
	@Test
	public void deletingSavedAccountKeepsPairs() throws Exception {
		AcctLoginActivity a = Robolectric.setupActivity(AcctLoginActivity.class);
		login(a, "ann", "pw1");
		login(a, "bob", "xpw1");
		// A new login screen is started so that it loads the two saved accounts from the file.
		a = Robolectric.setupActivity(AcctLoginActivity.class);
		a.findViewById(IdRes.jr_iv_unfold_or_fold).performClick();
		ListView list = savedList();
		// Position 1 holds ann, because bob, who logged in last, sits at position 0; the assertion
		// on bob below confirms this.
		View ann = list.getAdapter().getView(1, null, list);
		ann.findViewById(IdRes.jr_ib_login_list_del).performClick();
		ArrayList<AccountCredential> saved = AccountService.loadUserInfos();
		assertEquals(1, saved.size());
		assertEquals("bob/xpw1", saved.get(0).getUserName() + "/" + saved.get(0).getPassword());
		// 用户名比密码多的记录文件：只读出成对的部分
		Properties lists = new Properties();
		// Two user names but only one password in the record file, with "#J2#" separating the
		// entries; loading must stop at the 1 complete pair.
		lists.setProperty("username", "ann#J2#bob#J2#");
		lists.setProperty("password", "pw1#J2#");
		try (FileOutputStream out = new FileOutputStream(saved())) {
			lists.store(out, "");
		}
		assertEquals(1, AccountService.loadUserInfos().size());
	}

	/** 登录界面弹出的已存账户列表 */
	private static ListView savedList() {
		// The unfold click shows the saved-account list in a PopupWindow, so the list is taken
		// from the most recent popup.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return (ListView) popup.getContentView().findViewById(IdRes.jr_lv_account_list);
	}

	/** 运行主线程消息（等网络线程），直到条件成立 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (!done.getAsBoolean()) {
				Thread.sleep(20);
			}
		}
		assertTrue(done.getAsBoolean());
	}

	/** 执行操作，等到出现新的Toast，返回其文字 */
	private static String toastAfter(Runnable action) throws InterruptedException {
		// The count is taken before the action, so an earlier Toast is never mistaken for the new
		// one.
		int n = ShadowToast.shownToastCount();
		action.run();
		waitFor(() -> ShadowToast.shownToastCount() > n);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String click(Activity a, int button) throws InterruptedException {
		return toastAfter(() -> a.findViewById(button).performClick());
	}

	private static void fill(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	private static String login(AcctLoginActivity a, String name, String pwd) throws InterruptedException {
		fill(a, IdRes.jr_et_account, name);
		fill(a, IdRes.jr_et_pwd, pwd);
		return click(a, IdRes.jr_btn_login);
	}

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
