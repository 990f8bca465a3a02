/*
 * Reply 0x9001 to GetUpdateReq; it declares nothing beyond the inherited errorCode and
 * errorMessage.
 */
package edu.weltedor.cap.download.bto.xip;

import edu.weltedor.cap.common.xip.AbstractXipResponse;
import edu.weltedor.common.serialization.protocol.annotation.SignalCode;

/**
 * 获取更新响应
 */
@SignalCode(messageCode = 0x9001)
public class GetUpdateResp extends AbstractXipResponse {
	private static final long serialVersionUID = 1L;
}
