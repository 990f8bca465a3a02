package edu.weltedor.cap.download.bto.xip;

import edu.weltedor.cap.common.xip.AbstractXipRequest;
import edu.weltedor.cap.download.bto.FileDownloadResult;
import edu.weltedor.cap.download.bto.TerminalInfo;
import edu.weltedor.common.serialization.bytebean.annotation.ByteField;
import edu.weltedor.common.serialization.protocol.annotation.SignalCode;

import java.util.List;

/**
 * 上报推广应用下载结果请求
 */
@SignalCode(messageCode = 0x1006)
public class PromDownloadLogReq extends AbstractXipRequest {
	private static final long serialVersionUID = 1L;

	@ByteField(index = 0)
	private TerminalInfo termInfo;

	@ByteField(index = 1)
	private int userId;

	@ByteField(index = 2)
	private boolean autoUpdate;

	@ByteField(index = 3)
	private List<FileDownloadResult> notifyInfos;

	public TerminalInfo getTermInfo() {
		return termInfo;
	}

	public void setTermInfo(TerminalInfo termInfo) {
		this.termInfo = termInfo;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public boolean isAutoUpdate() {
		return autoUpdate;
	}

	public void setAutoUpdate(boolean autoUpdate) {
		this.autoUpdate = autoUpdate;
	}

	public List<FileDownloadResult> getNotifyInfos() {
		return notifyInfos;
	}

	public void setNotifyInfos(List<FileDownloadResult> notifyInfos) {
		this.notifyInfos = notifyInfos;
	}
}
