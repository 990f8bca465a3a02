/*
 * Answers a module update check as message 0x9003 with a list of FileLocationInfoExt plus three
 * strings: rollMsg, notifyTitle and notifyMsg.
 */
package edu.weltedor.cap.download.bto.xip;

import edu.weltedor.cap.common.xip.AbstractXipResponse;
import edu.weltedor.cap.download.bto.FileLocationInfoExt;
import edu.weltedor.common.serialization.bytebean.annotation.ByteField;
import edu.weltedor.common.serialization.protocol.annotation.SignalCode;

import java.util.List;

/**
 * 模块(APK)更新检测响应
 */
@SignalCode(messageCode = 0x9003)
public class GetUpdateModResp extends AbstractXipResponse {
	private static final long serialVersionUID = 1L;

	/**
	 * The request sends ModInfo as an array, but this reply returns locations as a List, which is
	 * null until setFileLocationInfos is called.
	 */
	@ByteField(index = 0)
	private List<FileLocationInfoExt> fileLocationInfos;

	@ByteField(index = 1)
	private String rollMsg;

	/**
	 * notifyTitle and notifyMsg are separate from the updateTitle and updateTip carried inside
	 * each FileLocationInfoExt.
	 */
	@ByteField(index = 2)
	private String notifyTitle;

	@ByteField(index = 3)
	private String notifyMsg;

	public List<FileLocationInfoExt> getFileLocationInfos() {
		return fileLocationInfos;
	}

	public void setFileLocationInfos(List<FileLocationInfoExt> fileLocationInfos) {
		this.fileLocationInfos = fileLocationInfos;
	}

	public String getRollMsg() {
		return rollMsg;
	}

	public void setRollMsg(String rollMsg) {
		this.rollMsg = rollMsg;
	}

	public String getNotifyTitle() {
		return notifyTitle;
	}

	public void setNotifyTitle(String notifyTitle) {
		this.notifyTitle = notifyTitle;
	}

	public String getNotifyMsg() {
		return notifyMsg;
	}

	public void setNotifyMsg(String notifyMsg) {
		this.notifyMsg = notifyMsg;
	}
}
