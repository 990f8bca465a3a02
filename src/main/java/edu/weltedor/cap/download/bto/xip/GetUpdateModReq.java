/*
 * Checks modules for updates as message 0x1003, answered by GetUpdateModResp as 0x9003. It sends
 * an array of ModInfo and the device's TerminalInfo.
 */
package edu.weltedor.cap.download.bto.xip;

import edu.weltedor.cap.common.xip.AbstractXipRequest;
import edu.weltedor.cap.download.bto.ModInfo;
import edu.weltedor.cap.download.bto.TerminalInfo;
import edu.weltedor.common.serialization.bytebean.annotation.ByteField;
import edu.weltedor.common.serialization.protocol.annotation.SignalCode;

/**
 * 模块(APK)更新检测请求
 */
@SignalCode(messageCode = 0x1003)
public class GetUpdateModReq extends AbstractXipRequest {
	private static final long serialVersionUID = 1L;

	@ByteField(index = 0)
	private ModInfo[] modInfo;

	@ByteField(index = 1)
	private TerminalInfo termInfo;

	/**
	 * Returns the stored array itself, so any change made through it changes this request.
	 */
	public ModInfo[] getModInfo() {
		return modInfo;
	}

	public void setModInfo(ModInfo[] modInfo) {
		this.modInfo = modInfo;
	}

	public TerminalInfo getTermInfo() {
		return termInfo;
	}

	public void setTermInfo(TerminalInfo termInfo) {
		this.termInfo = termInfo;
	}
}
