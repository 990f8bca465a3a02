/*
 * Queries a channel id as message 0x1101, answered by GetChannelResp as 0x9101. It sends a package
 * name and two channel id strings, apkChannelId and configChannelId.
 */
package edu.weltedor.cap.info.bto.xip;

import edu.weltedor.cap.common.xip.AbstractXipRequest;
import edu.weltedor.common.serialization.bytebean.annotation.ByteField;
import edu.weltedor.common.serialization.protocol.annotation.SignalCode;

/**
 * 渠道号查询请求
 */
@SignalCode(messageCode = 0x1101)
public class GetChannelReq extends AbstractXipRequest {
	private static final long serialVersionUID = 1L;

	/**
	 * packageName is a String, as it is in AdLogInfo, PromAppInfo and SerApkInfo.
	 */
	@ByteField(index = 0)
	private String packageName;

	/**
	 * Both channel ids are Strings and stay null until they are set.
	 */
	@ByteField(index = 1)
	private String apkChannelId;

	@ByteField(index = 2)
	private String configChannelId;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getApkChannelId() {
		return apkChannelId;
	}

	public void setApkChannelId(String apkChannelId) {
		this.apkChannelId = apkChannelId;
	}

	public String getConfigChannelId() {
		return configChannelId;
	}

	public void setConfigChannelId(String configChannelId) {
		this.configChannelId = configChannelId;
	}
}
