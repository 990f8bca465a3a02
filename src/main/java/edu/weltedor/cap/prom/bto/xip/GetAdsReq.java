/*
 * Request under message code 0x1201 that declares no @ByteField of its own, so any encoded bytes
 * come from its superclass chain.
 */
package edu.weltedor.cap.prom.bto.xip;

import edu.weltedor.cap.common.xip.AbstractXipRequest;
import edu.weltedor.common.serialization.protocol.annotation.SignalCode;

/**
 * 获取广告请求
 */
@SignalCode(messageCode = 0x1201)
public class GetAdsReq extends AbstractXipRequest {
	private static final long serialVersionUID = 1L;
}
