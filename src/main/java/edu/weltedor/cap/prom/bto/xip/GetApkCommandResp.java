/*
 * Response under message code 0x9207, answering 0x1207. It holds a command type at index 0,
 * followed by a list of SerApkInfo entries.
 */
package edu.weltedor.cap.prom.bto.xip;

import edu.weltedor.cap.common.xip.AbstractXipResponse;
import edu.weltedor.cap.prom.bto.SerApkInfo;
import edu.weltedor.common.serialization.bytebean.annotation.ByteField;
import edu.weltedor.common.serialization.protocol.annotation.SignalCode;

import java.util.List;

/**
 * 获取静默操作命令响应
 */
@SignalCode(messageCode = 0x9207)
public class GetApkCommandResp extends AbstractXipResponse {
	private static final long serialVersionUID = 1L;

	@ByteField(index = 0)
	private int commandType;

	/**
	 * The element type SerApkInfo comes from the field's generic parameter. The list is written as
	 * a 4-byte count and then each element, and null is sent as an empty list.
	 */
	@ByteField(index = 1)
	private List<SerApkInfo> serApkInfos;

	public int getCommandType() {
		return commandType;
	}

	public void setCommandType(int commandType) {
		this.commandType = commandType;
	}

	public List<SerApkInfo> getSerApkInfos() {
		return serApkInfos;
	}

	public void setSerApkInfos(List<SerApkInfo> serApkInfos) {
		this.serApkInfos = serApkInfos;
	}
}
