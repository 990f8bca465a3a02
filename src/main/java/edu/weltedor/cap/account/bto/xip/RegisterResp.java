/*
 * Answers a registration as message 0x9302 with the account's long userId, its userName, a
 * password and a token, alongside the inherited errorCode and errorMessage.
 */
package edu.weltedor.cap.account.bto.xip;

import edu.weltedor.cap.common.xip.AbstractXipResponse;
import edu.weltedor.common.serialization.bytebean.annotation.ByteField;
import edu.weltedor.common.serialization.protocol.annotation.SignalCode;

/**
 * 注册响应
 */
@SignalCode(messageCode = 0x9302)
public class RegisterResp extends AbstractXipResponse {
	private static final long serialVersionUID = 1L;

	@ByteField(index = 0)
	private long userId;

	@ByteField(index = 1)
	private String userName;

	/**
	 * password comes back as a String, and token has the same String type as LoginResp's token and
	 * as the token field of ModifyPwdReq.
	 */
	@ByteField(index = 2)
	private String password;

	@ByteField(index = 3)
	private String token;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
