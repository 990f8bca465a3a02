/*
 * Response under message code 0x9501, answering 0x1501, with no @ByteField of its own beyond its
 * superclass chain.
 */
package edu.weltedor.cap.statistics.sale.bto.xip;

import edu.weltedor.cap.common.xip.AbstractXipResponse;
import edu.weltedor.common.serialization.protocol.annotation.SignalCode;

/**
 * 上报销售统计响应
 */
@SignalCode(messageCode = 0x9501)
public class GetSaleStatisticsResp extends AbstractXipResponse {
	private static final long serialVersionUID = 1L;
}
