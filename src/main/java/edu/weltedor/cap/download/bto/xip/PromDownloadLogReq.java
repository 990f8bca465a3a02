/*
 * Only the message code differs from its parent: 0x1006 here instead of 0x1005.
 */
package edu.weltedor.cap.download.bto.xip;

import edu.weltedor.common.serialization.protocol.annotation.SignalCode;

/**
 * 上报推广应用下载结果请求，字段同DownloadLogReq
 */
@SignalCode(messageCode = 0x1006)
public class PromDownloadLogReq extends DownloadLogReq {
	private static final long serialVersionUID = 1L;
}
