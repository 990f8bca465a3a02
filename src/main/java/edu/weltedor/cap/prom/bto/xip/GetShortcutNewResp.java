/*
 * Response under message code 0x9208, answering 0x1208, with a single list of SerApkInfo entries.
 * A null list is encoded as count 0 and decodes as an empty list.
 */
package edu.weltedor.cap.prom.bto.xip;

import edu.weltedor.cap.common.xip.AbstractXipResponse;
import edu.weltedor.cap.prom.bto.SerApkInfo;
import edu.weltedor.common.serialization.bytebean.annotation.ByteField;
import edu.weltedor.common.serialization.protocol.annotation.SignalCode;

import java.util.List;

/**
 * 获取软件快捷栏响应
 */
@SignalCode(messageCode = 0x9208)
public class GetShortcutNewResp extends AbstractXipResponse {
	private static final long serialVersionUID = 1L;

	@ByteField(index = 0)
	private List<SerApkInfo> serApkInfos;

	public List<SerApkInfo> getSerApkInfos() {
		return serApkInfos;
	}

	public void setSerApkInfos(List<SerApkInfo> serApkInfos) {
		this.serApkInfos = serApkInfos;
	}
}
