/*
 * Request under message code 0x1501 that reports terminal details, a MAC string and an
 * activation-time string, in index order 0 to 2.
 */
package edu.weltedor.cap.statistics.sale.bto.xip;

import edu.weltedor.cap.common.xip.AbstractXipRequest;
import edu.weltedor.cap.download.bto.TerminalInfo;
import edu.weltedor.common.serialization.bytebean.annotation.ByteField;
import edu.weltedor.common.serialization.protocol.annotation.SignalCode;

/**
 * 上报销售统计请求
 */
@SignalCode(messageCode = 0x1501)
public class GetSaleStatisticsReq extends AbstractXipRequest {
	private static final long serialVersionUID = 1L;

	@ByteField(index = 0)
	private TerminalInfo termInfo;

	@ByteField(index = 1)
	private String mac;

	/**
	 * Activation time is kept as a string, so the sender sets its format; this class does no
	 * parsing.
	 */
	@ByteField(index = 2)
	private String activeTime;

	public TerminalInfo getTermInfo() {
		return termInfo;
	}

	public void setTermInfo(TerminalInfo termInfo) {
		this.termInfo = termInfo;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getActiveTime() {
		return activeTime;
	}

	public void setActiveTime(String activeTime) {
		this.activeTime = activeTime;
	}
}
