/*
 * Lazily created singleton holding the game's result callback, the current account session and a
 * registration-source holder. The session object is created once and filled in place, so
 * getDetailsId and getDetailsToken always read from that same instance.
 */
package sdk.com.Joyreach.account.manager;

import sdk.com.Joyreach.account.model.AccountSession;

/**
 * 账户会话管理：保存登录或注册后的当前账户信息
 */
public final class AccountManager {
	private static AccountManager instance = null;
	/** 游戏设置的结果回调，未设置时为null */
	private Token<String> token = null;
	/** 当前账户信息，登录或注册成功后由界面填写 */
	private final AccountSession accountDetails = new AccountSession();
	private final AccountId accountId = new AccountId();

	private AccountManager() {
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized AccountManager getInstance() {
		if (instance == null) {
			instance = new AccountManager();
		}
		return instance;
	}

	public final Token<String> getToken() {
		return this.token;
	}

	public final AccountSession getAccountDetails() {
		return this.accountDetails;
	}

	public final AccountId getAccountId() {
		return this.accountId;
	}

	/** 当前登录用户的ID */
	public final long getDetailsId() {
		return this.accountDetails.getUserId();
	}

	/** 当前登录用户的令牌 */
	public final String getDetailsToken() {
		return this.accountDetails.getToken();
	}

	/**
	 * 注册来源标识
	 */
	public static final class AccountId {
		/** 注册来源：0 表示本SDK的客户端 */
		private int source = 0;

		public final int getSource() {
			return this.source;
		}
	}
}
