/*
 * Holds the signed-in user's name, numeric id, token, password, open id and remark. After a
 * successful registration the activity sets name, id and token from the reply and sets the
 * password to null.
 */
package sdk.com.Joyreach.account.model;

public final class AccountSession {
	private String password;
	private String remark;
	private String token;
	private long userId;
	private String userName;
	private String openId;

	public final void setUserName(String userName) {
		this.userName = userName;
	}

	public final void setPassword(String password) {
		this.password = password;
	}

	public final long getUserId() {
		return this.userId;
	}

	public final void setUserId(long userId) {
		this.userId = userId;
	}

	public final String getToken() {
		return this.token;
	}

	public final void setToken(String token) {
		this.token = token;
	}

	public final void setOpenId(String openId) {
		this.openId = openId;
	}

	public final void setRemark(String remark) {
		this.remark = remark;
	}
}
