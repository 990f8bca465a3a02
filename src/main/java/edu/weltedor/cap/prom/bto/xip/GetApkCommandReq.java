/*
 * Request under message code 0x1207 that sends terminal details, a package name, a version and a
 * command type. Fields go on the wire in @ByteField index order, with terminal info first in this
 * request.
 */
package edu.weltedor.cap.prom.bto.xip;

import edu.weltedor.cap.common.xip.AbstractXipRequest;
import edu.weltedor.cap.download.bto.TerminalInfo;
import edu.weltedor.common.serialization.bytebean.annotation.ByteField;
import edu.weltedor.common.serialization.protocol.annotation.SignalCode;

/**
 * 获取静默操作命令请求
 */
@SignalCode(messageCode = 0x1207)
public class GetApkCommandReq extends AbstractXipRequest {
	private static final long serialVersionUID = 1L;

	@ByteField(index = 0)
	private TerminalInfo terminalInfo;

	@ByteField(index = 1)
	private String packageName;

	/**
	 * Version and commandType are both ints at adjacent indices. Swapping their indices would swap
	 * their bytes on the wire with no decode error, because both use the same codec.
	 */
	@ByteField(index = 2)
	private int version;

	@ByteField(index = 3)
	private int commandType;

	public TerminalInfo getTerminalInfo() {
		return terminalInfo;
	}

	public void setTerminalInfo(TerminalInfo terminalInfo) {
		this.terminalInfo = terminalInfo;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getCommandType() {
		return commandType;
	}

	public void setCommandType(int commandType) {
		this.commandType = commandType;
	}
}
