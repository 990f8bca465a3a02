/*
 * Request under message code 0x1401 that uploads a batch of AppStats records with terminal
 * details, a MAC string and an upload-time string. Its layout matches GetAdsLogReq index for
 * index; only the list's element type differs.
 */
package edu.weltedor.cap.statistics.app.bto.xip;

import edu.weltedor.cap.common.xip.AbstractXipRequest;
import edu.weltedor.cap.download.bto.TerminalInfo;
import edu.weltedor.cap.statistics.app.bto.AppStats;
import edu.weltedor.common.serialization.bytebean.annotation.ByteField;
import edu.weltedor.common.serialization.protocol.annotation.SignalCode;

import java.util.List;

/**
 * 上报应用使用统计请求
 */
@SignalCode(messageCode = 0x1401)
public class GetAppLogReq extends AbstractXipRequest {
	private static final long serialVersionUID = 1L;

	@ByteField(index = 0)
	private TerminalInfo termInfo;

	@ByteField(index = 1)
	private String mac;

	@ByteField(index = 2)
	private List<AppStats> appStatsList;

	@ByteField(index = 3)
	private String uploadTime;

	public TerminalInfo getTermInfo() {
		return termInfo;
	}

	public void setTermInfo(TerminalInfo termInfo) {
		this.termInfo = termInfo;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public List<AppStats> getAppStatsList() {
		return appStatsList;
	}

	public void setAppStatsList(List<AppStats> appStatsList) {
		this.appStatsList = appStatsList;
	}

	public String getUploadTime() {
		return uploadTime;
	}

	public void setUploadTime(String uploadTime) {
		this.uploadTime = uploadTime;
	}
}
