/*
 * Request 0x1002 with no body fields of its own, so it sends only what AbstractXipSignal provides.
 */
package edu.weltedor.cap.download.bto.xip;

import edu.weltedor.cap.common.xip.AbstractXipRequest;
import edu.weltedor.common.serialization.protocol.annotation.SignalCode;

/**
 * 获取更新项请求
 */
@SignalCode(messageCode = 0x1002)
public class GetUpdateItemReq extends AbstractXipRequest {
	private static final long serialVersionUID = 1L;
}
