/*
 * Response under message code 0x9202, answering 0x1202. It holds an int display type followed by a
 * list of PromTabPageInfo entries.
 */
package edu.weltedor.cap.prom.bto.xip;

import edu.weltedor.cap.common.xip.AbstractXipResponse;
import edu.weltedor.cap.prom.bto.PromTabPageInfo;
import edu.weltedor.common.serialization.bytebean.annotation.ByteField;
import edu.weltedor.common.serialization.protocol.annotation.SignalCode;

import java.util.List;

/**
 * 获取推广列表响应
 */
@SignalCode(messageCode = 0x9202)
public class GetPromItemResp extends AbstractXipResponse {
	private static final long serialVersionUID = 1L;

	@ByteField(index = 0)
	private int displayType;

	/**
	 * Through ListCodec this is a 4-byte element count followed by each PromTabPageInfo; a null
	 * list is sent as count 0.
	 */
	@ByteField(index = 1)
	private List<PromTabPageInfo> promTabPageInfos;

	public int getDisplayType() {
		return displayType;
	}

	public void setDisplayType(int displayType) {
		this.displayType = displayType;
	}

	public List<PromTabPageInfo> getPromTabPageInfos() {
		return promTabPageInfos;
	}

	public void setPromTabPageInfos(List<PromTabPageInfo> promTabPageInfos) {
		this.promTabPageInfos = promTabPageInfos;
	}
}
