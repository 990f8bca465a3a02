/*
 * Request under message code 0x1206 that sends terminal details and a list of ShortcutInfo
 * entries.
 */
package edu.weltedor.cap.prom.bto.xip;

import edu.weltedor.cap.common.xip.AbstractXipRequest;
import edu.weltedor.cap.download.bto.TerminalInfo;
import edu.weltedor.cap.prom.bto.ShortcutInfo;
import edu.weltedor.common.serialization.bytebean.annotation.ByteField;
import edu.weltedor.common.serialization.protocol.annotation.SignalCode;

import java.util.List;

/**
 * 获取快捷方式请求
 */
@SignalCode(messageCode = 0x1206)
public class GetShortcutReq extends AbstractXipRequest {
	private static final long serialVersionUID = 1L;

	@ByteField(index = 0)
	private TerminalInfo terminalInfo;

	/**
	 * Each ShortcutInfo encodes only its package name, so this list is a 4-byte count followed by
	 * one string per entry.
	 */
	@ByteField(index = 1)
	private List<ShortcutInfo> shortcutInfo;

	public TerminalInfo getTerminalInfo() {
		return terminalInfo;
	}

	public void setTerminalInfo(TerminalInfo terminalInfo) {
		this.terminalInfo = terminalInfo;
	}

	public List<ShortcutInfo> getShortcutInfo() {
		return shortcutInfo;
	}

	public void setShortcutInfo(List<ShortcutInfo> shortcutInfo) {
		this.shortcutInfo = shortcutInfo;
	}
}
