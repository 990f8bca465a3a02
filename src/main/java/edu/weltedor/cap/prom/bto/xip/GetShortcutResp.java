/*
 * Response under message code 0x9206, answering 0x1206. It returns the same ShortcutInfo element
 * type that the request sent, so each entry again carries only a package name.
 */
package edu.weltedor.cap.prom.bto.xip;

import edu.weltedor.cap.common.xip.AbstractXipResponse;
import edu.weltedor.cap.prom.bto.ShortcutInfo;
import edu.weltedor.common.serialization.bytebean.annotation.ByteField;
import edu.weltedor.common.serialization.protocol.annotation.SignalCode;

import java.util.List;

/**
 * 获取快捷方式响应
 */
@SignalCode(messageCode = 0x9206)
public class GetShortcutResp extends AbstractXipResponse {
	private static final long serialVersionUID = 1L;

	@ByteField(index = 0)
	private List<ShortcutInfo> shortcutInfo;

	public List<ShortcutInfo> getShortcutInfo() {
		return shortcutInfo;
	}

	public void setShortcutInfo(List<ShortcutInfo> shortcutInfo) {
		this.shortcutInfo = shortcutInfo;
	}
}
