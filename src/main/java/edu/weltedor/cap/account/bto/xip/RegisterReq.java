/*
 * Requests a new account as message 0x1302, which RegisterResp answers as 0x9302. It sends a quick
 * flag, a source value, the chosen user name and password, and the device's TerminalInfo.
 */
package edu.weltedor.cap.account.bto.xip;

import edu.weltedor.cap.common.xip.AbstractXipRequest;
import edu.weltedor.cap.download.bto.TerminalInfo;
import edu.weltedor.common.serialization.bytebean.annotation.ByteField;
import edu.weltedor.common.serialization.protocol.annotation.SignalCode;

/**
 * 注册请求，quick为1时由服务器生成帐号和密码
 */
@SignalCode(messageCode = 0x1302)
public class RegisterReq extends AbstractXipRequest {
	private static final long serialVersionUID = 1L;

	/**
	 * quick is an int that defaults to 0 when never set, so a request built without setQuick(1)
	 * goes out with quick equal to 0.
	 */
	@ByteField(index = 0)
	private int quick;

	@ByteField(index = 1)
	private int source;

	@ByteField(index = 2)
	private String userName;

	/**
	 * The password is a plain String, not the two-long form that LoginReq uses.
	 */
	@ByteField(index = 3)
	private String passwd;

	@ByteField(index = 4)
	private TerminalInfo terminalInfo;

	public int getQuick() {
		return quick;
	}

	public void setQuick(int quick) {
		this.quick = quick;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public TerminalInfo getTerminalInfo() {
		return terminalInfo;
	}

	public void setTerminalInfo(TerminalInfo terminalInfo) {
		this.terminalInfo = terminalInfo;
	}
}
