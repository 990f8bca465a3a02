/*
 * Answers a resource update check as message 0x9004 with a list of ResLocationInfo groups, an int
 * resVer and a rootUrl string.
 */
package edu.weltedor.cap.download.bto.xip;

import edu.weltedor.cap.common.xip.AbstractXipResponse;
import edu.weltedor.cap.download.bto.ResLocationInfo;
import edu.weltedor.common.serialization.bytebean.annotation.ByteField;
import edu.weltedor.common.serialization.protocol.annotation.SignalCode;

import java.util.List;

/**
 * 资源更新检测响应
 */
@SignalCode(messageCode = 0x9004)
public class GetUpdateResResp extends AbstractXipResponse {
	private static final long serialVersionUID = 1L;

	/**
	 * Each ResLocationInfo carries its own commonPath and FileVerInfo list, so one response can
	 * describe several groups of files.
	 */
	@ByteField(index = 0)
	private List<ResLocationInfo> fileLocationInfos;

	/**
	 * resVer defaults to 0 if it is never set.
	 */
	@ByteField(index = 1)
	private int resVer;

	@ByteField(index = 2)
	private String rootUrl;

	public List<ResLocationInfo> getFileLocationInfos() {
		return fileLocationInfos;
	}

	public void setFileLocationInfos(List<ResLocationInfo> fileLocationInfos) {
		this.fileLocationInfos = fileLocationInfos;
	}

	public int getResVer() {
		return resVer;
	}

	public void setResVer(int resVer) {
		this.resVer = resVer;
	}

	public String getRootUrl() {
		return rootUrl;
	}

	public void setRootUrl(String rootUrl) {
		this.rootUrl = rootUrl;
	}
}
