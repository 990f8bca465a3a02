/*
 * Request under message code 0x1202 that sends a package name, a position, a tab id, terminal
 * details and a version. The byte layout follows the @ByteField indices, not the declaration order
 * or the field names.
 */
package edu.weltedor.cap.prom.bto.xip;

import edu.weltedor.cap.common.xip.AbstractXipRequest;
import edu.weltedor.cap.download.bto.TerminalInfo;
import edu.weltedor.common.serialization.bytebean.annotation.ByteField;
import edu.weltedor.common.serialization.protocol.annotation.SignalCode;

/**
 * 获取推广列表请求
 */
@SignalCode(messageCode = 0x1202)
public class GetPromItemReq extends AbstractXipRequest {
	private static final long serialVersionUID = 1L;

	@ByteField(index = 0)
	private String packageName;

	@ByteField(index = 1)
	private int position;

	@ByteField(index = 2)
	private int tabId;

	/**
	 * Terminal info is at index 3, after the two int fields, so its bean encoding lies between the
	 * tab id and the trailing version int.
	 */
	@ByteField(index = 3)
	private TerminalInfo terminalInfo;

	@ByteField(index = 4)
	private int version;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getTabId() {
		return tabId;
	}

	public void setTabId(int tabId) {
		this.tabId = tabId;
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
