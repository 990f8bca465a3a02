/*
 * Reply 0x9002, which is the request code 0x1002 plus 0x8000, holding only the inherited error
 * fields.
 */
package edu.weltedor.cap.download.bto.xip;

import edu.weltedor.cap.common.xip.AbstractXipResponse;
import edu.weltedor.common.serialization.protocol.annotation.SignalCode;

/**
 * 获取更新项响应
 */
@SignalCode(messageCode = 0x9002)
public class GetUpdateItemResp extends AbstractXipResponse {
	private static final long serialVersionUID = 1L;
}
