/*
 * Returns one channelId String for a GetChannelReq as message 0x9101, alongside the inherited
 * errorCode and errorMessage.
 */
package edu.weltedor.cap.info.bto.xip;

import edu.weltedor.cap.common.xip.AbstractXipResponse;
import edu.weltedor.common.serialization.bytebean.annotation.ByteField;
import edu.weltedor.common.serialization.protocol.annotation.SignalCode;

/**
 * 渠道号查询响应
 */
@SignalCode(messageCode = 0x9101)
public class GetChannelResp extends AbstractXipResponse {
	private static final long serialVersionUID = 1L;

	/**
	 * channelId is null until setChannelId is called.
	 */
	@ByteField(index = 0)
	private String channelId;

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
}
