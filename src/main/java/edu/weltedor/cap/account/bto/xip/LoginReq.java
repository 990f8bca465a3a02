/*
 * Carries a login attempt from client to server as message 0x1301; its reply, LoginResp, uses
 * 0x9301, which is the request code plus 0x8000. It sends the user name, the device's
 * TerminalInfo, the password as two longs and an openId, while the identification UUID comes from
 * AbstractXipSignal.
 */
package edu.weltedor.cap.account.bto.xip;

import edu.weltedor.cap.common.xip.AbstractXipRequest;
import edu.weltedor.cap.download.bto.TerminalInfo;
import edu.weltedor.common.serialization.bytebean.annotation.ByteField;
import edu.weltedor.common.serialization.protocol.annotation.SignalCode;

/**
 * 登录请求，密码以摘要UUID的两部分传输
 */
@SignalCode(messageCode = 0x1301)
public class LoginReq extends AbstractXipRequest {
	private static final long serialVersionUID = 1L;

	@ByteField(index = 0)
	private String userName;

	@ByteField(index = 1)
	private TerminalInfo terminalInfo;

	/**
	 * passwdPart1 and passwdPart2 are 64 bits each, 128 bits together, and a half that is never
	 * set stays 0.
	 */
	@ByteField(index = 2)
	private long passwdPart1;

	@ByteField(index = 3)
	private long passwdPart2;

	@ByteField(index = 4)
	private String openId;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public TerminalInfo getTerminalInfo() {
		return terminalInfo;
	}

	public void setTerminalInfo(TerminalInfo terminalInfo) {
		this.terminalInfo = terminalInfo;
	}

	public long getPasswdPart1() {
		return passwdPart1;
	}

	public void setPasswdPart1(long passwdPart1) {
		this.passwdPart1 = passwdPart1;
	}

	public long getPasswdPart2() {
		return passwdPart2;
	}

	public void setPasswdPart2(long passwdPart2) {
		this.passwdPart2 = passwdPart2;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}
}
