/*
 * Checks resource files for updates as message 0x1004, answered by GetUpdateResResp as 0x9004. It
 * names a module by identify and modVer, adds the TerminalInfo, and carries a missFile array of
 * FileVerInfo entries.
 */
package edu.weltedor.cap.download.bto.xip;

import edu.weltedor.cap.common.xip.AbstractXipRequest;
import edu.weltedor.cap.download.bto.FileVerInfo;
import edu.weltedor.cap.download.bto.TerminalInfo;
import edu.weltedor.common.serialization.bytebean.annotation.ByteField;
import edu.weltedor.common.serialization.protocol.annotation.SignalCode;

/**
 * 资源更新检测请求
 */
@SignalCode(messageCode = 0x1004)
public class GetUpdateResReq extends AbstractXipRequest {
	private static final long serialVersionUID = 1L;

	/**
	 * identify and modVer form the same pair as in ModInfo, but here TerminalInfo sits between
	 * them at index 1, so they are not adjacent in index order.
	 */
	@ByteField(index = 0)
	private String identify;

	@ByteField(index = 1)
	private TerminalInfo termInfo;

	@ByteField(index = 2)
	private int modVer;

	@ByteField(index = 3)
	private FileVerInfo[] missFile;

	public String getIdentify() {
		return identify;
	}

	public void setIdentify(String identify) {
		this.identify = identify;
	}

	public TerminalInfo getTermInfo() {
		return termInfo;
	}

	public void setTermInfo(TerminalInfo termInfo) {
		this.termInfo = termInfo;
	}

	public int getModVer() {
		return modVer;
	}

	public void setModVer(int modVer) {
		this.modVer = modVer;
	}

	public FileVerInfo[] getMissFile() {
		return missFile;
	}

	public void setMissFile(FileVerInfo[] missFile) {
		this.missFile = missFile;
	}
}
