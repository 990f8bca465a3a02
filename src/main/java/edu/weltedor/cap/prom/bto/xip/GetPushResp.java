/*
 * Response under message code 0x9205, answering 0x1205. Its only field is a list of PromAppInfo,
 * written as a 4-byte count followed by the elements.
 */
package edu.weltedor.cap.prom.bto.xip;

import edu.weltedor.cap.common.xip.AbstractXipResponse;
import edu.weltedor.cap.prom.bto.PromAppInfo;
import edu.weltedor.common.serialization.bytebean.annotation.ByteField;
import edu.weltedor.common.serialization.protocol.annotation.SignalCode;

import java.util.List;

/**
 * 获取推送信息响应
 */
@SignalCode(messageCode = 0x9205)
public class GetPushResp extends AbstractXipResponse {
	private static final long serialVersionUID = 1L;

	@ByteField(index = 0)
	private List<PromAppInfo> promAppInfos;

	public List<PromAppInfo> getPromAppInfos() {
		return promAppInfos;
	}

	public void setPromAppInfos(List<PromAppInfo> promAppInfos) {
		this.promAppInfos = promAppInfos;
	}
}
