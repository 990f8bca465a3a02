/*
 * Returns the outcome of a login as message 0x9301, with a userId, nickname and token alongside
 * the errorCode and errorMessage inherited from AbstractXipResponse.
 */
package edu.weltedor.cap.account.bto.xip;

import edu.weltedor.cap.common.xip.AbstractXipResponse;
import edu.weltedor.common.serialization.bytebean.annotation.ByteField;
import edu.weltedor.common.serialization.protocol.annotation.SignalCode;

/**
 * 登录响应
 */
@SignalCode(messageCode = 0x9301)
public class LoginResp extends AbstractXipResponse {
	private static final long serialVersionUID = 1L;

	/**
	 * userId is a long, but DownloadLogReq holds userId as an int, so an id above 2147483647
	 * changes if it is narrowed into that field.
	 */
	@ByteField(index = 0)
	private long userId;

	@ByteField(index = 1)
	private String nickname;

	@ByteField(index = 2)
	private String token;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
