/*
 * Request under message code 0x1205 that sends a package name, terminal details and an int
 * version, in that index order.
 */
package edu.weltedor.cap.prom.bto.xip;

import edu.weltedor.cap.common.xip.AbstractXipRequest;
import edu.weltedor.cap.download.bto.TerminalInfo;
import edu.weltedor.common.serialization.bytebean.annotation.ByteField;
import edu.weltedor.common.serialization.protocol.annotation.SignalCode;

/**
 * 获取推送信息请求
 */
@SignalCode(messageCode = 0x1205)
public class GetPushReq extends AbstractXipRequest {
	private static final long serialVersionUID = 1L;

	@ByteField(index = 0)
	private String packageName;

	@ByteField(index = 1)
	private TerminalInfo terminalInfo;

	/**
	 * Version is the last field. A field added later needs an index above 2 to leave the existing
	 * bytes where they are.
	 */
	@ByteField(index = 2)
	private int version;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public TerminalInfo getTerminalInfo() {
		return terminalInfo;
	}

	public void setTerminalInfo(TerminalInfo terminalInfo) {
		this.terminalInfo = terminalInfo;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}
}
