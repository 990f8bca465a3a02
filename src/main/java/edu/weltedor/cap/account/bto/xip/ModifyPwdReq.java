/*
 * Asks to change a password as message 0x1303, which ModifyPwdResp answers as 0x9303. The user is
 * identified by a long userId and a String token, the same types that LoginResp and RegisterResp
 * return.
 */
package edu.weltedor.cap.account.bto.xip;

import edu.weltedor.cap.common.xip.AbstractXipRequest;
import edu.weltedor.common.serialization.bytebean.annotation.ByteField;
import edu.weltedor.common.serialization.protocol.annotation.SignalCode;

/**
 * 修改密码请求
 */
@SignalCode(messageCode = 0x1303)
public class ModifyPwdReq extends AbstractXipRequest {
	private static final long serialVersionUID = 1L;

	@ByteField(index = 0)
	private long userId;

	@ByteField(index = 1)
	private String token;

	/**
	 * The old and new passwords travel as plain Strings here, unlike LoginReq, which splits its
	 * password into two longs.
	 */
	@ByteField(index = 2)
	private String oldPasswd;

	@ByteField(index = 3)
	private String newPasswd;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getOldPasswd() {
		return oldPasswd;
	}

	public void setOldPasswd(String oldPasswd) {
		this.oldPasswd = oldPasswd;
	}

	public String getNewPasswd() {
		return newPasswd;
	}

	public void setNewPasswd(String newPasswd) {
		this.newPasswd = newPasswd;
	}
}
