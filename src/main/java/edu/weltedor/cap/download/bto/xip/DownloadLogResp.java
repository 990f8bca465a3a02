/*
 * Reply 0x9005 to DownloadLogReq; it has no fields beyond the inherited errorCode and
 * errorMessage.
 */
package edu.weltedor.cap.download.bto.xip;

import edu.weltedor.cap.common.xip.AbstractXipResponse;
import edu.weltedor.common.serialization.protocol.annotation.SignalCode;

/**
 * 上报下载结果响应
 */
@SignalCode(messageCode = 0x9005)
public class DownloadLogResp extends AbstractXipResponse {
	private static final long serialVersionUID = 1L;
}
