/*
 * Holds one user name and password pair, the unit AccountService saves to, removes from and reads
 * back from its stored list.
 */
package sdk.com.Joyreach.account.model;

public final class AccountCredential {
	private String password;
	private String userName;

	public final String getUserName() {
		return this.userName;
	}

	public final void setUserName(String userName) {
		this.userName = userName;
	}

	public final String getPassword() {
		return this.password;
	}

	public final void setPassword(String password) {
		this.password = password;
	}
}
