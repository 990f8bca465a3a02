/*
 * Request under message code 0x1203 that uploads a batch of ad log entries along with terminal
 * details, a MAC string and an upload-time string. The bean codec orders fields by @ByteField
 * index, so indices 0 to 3 here are the wire order and the names do not matter.
 */
package edu.weltedor.cap.prom.bto.xip;

import edu.weltedor.cap.common.xip.AbstractXipRequest;
import edu.weltedor.cap.download.bto.TerminalInfo;
import edu.weltedor.cap.prom.bto.AdLogInfo;
import edu.weltedor.common.serialization.bytebean.annotation.ByteField;
import edu.weltedor.common.serialization.protocol.annotation.SignalCode;

import java.util.List;

/**
 * 上报广告日志请求
 */
@SignalCode(messageCode = 0x1203)
public class GetAdsLogReq extends AbstractXipRequest {
	private static final long serialVersionUID = 1L;

	@ByteField(index = 0)
	private TerminalInfo terminalInfo;

	@ByteField(index = 1)
	private String mac;

	/**
	 * Through ListCodec this becomes a 4-byte count followed by each AdLogInfo; a null list goes
	 * out as count 0 and decodes back as an empty list.
	 */
	@ByteField(index = 2)
	private List<AdLogInfo> adLogInfoList;

	@ByteField(index = 3)
	private String uploadTime;

	public TerminalInfo getTerminalInfo() {
		return terminalInfo;
	}

	public void setTerminalInfo(TerminalInfo terminalInfo) {
		this.terminalInfo = terminalInfo;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public List<AdLogInfo> getAdLogInfoList() {
		return adLogInfoList;
	}

	public void setAdLogInfoList(List<AdLogInfo> adLogInfoList) {
		this.adLogInfoList = adLogInfoList;
	}

	public String getUploadTime() {
		return uploadTime;
	}

	public void setUploadTime(String uploadTime) {
		this.uploadTime = uploadTime;
	}
}
