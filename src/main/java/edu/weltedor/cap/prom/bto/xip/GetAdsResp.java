/*
 * Response under message code 0x9201, answering 0x1201, with no @ByteField of its own beyond its
 * superclass chain.
 */
package edu.weltedor.cap.prom.bto.xip;

import edu.weltedor.cap.common.xip.AbstractXipResponse;
import edu.weltedor.common.serialization.protocol.annotation.SignalCode;

/**
 * 获取广告响应
 */
@SignalCode(messageCode = 0x9201)
public class GetAdsResp extends AbstractXipResponse {
	private static final long serialVersionUID = 1L;
}
