/*
 * Response under message code 0x9401, answering 0x1401, with no @ByteField of its own beyond its
 * superclass chain.
 */
package edu.weltedor.cap.statistics.app.bto.xip;

import edu.weltedor.cap.common.xip.AbstractXipResponse;
import edu.weltedor.common.serialization.protocol.annotation.SignalCode;

/**
 * 上报应用使用统计响应
 */
@SignalCode(messageCode = 0x9401)
public class GetAppLogResp extends AbstractXipResponse {
	private static final long serialVersionUID = 1L;
}
