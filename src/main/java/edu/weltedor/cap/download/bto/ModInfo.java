/*
 * Pairs a module's identify string with its int modVer. GetUpdateModReq sends an array of these,
 * and FileLocationInfoExt repeats the same two fields at the same indexes.
 */
package edu.weltedor.cap.download.bto;

import edu.weltedor.common.serialization.bytebean.annotation.ByteField;

import java.io.Serializable;

/**
 * 模块信息
 */
public class ModInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	@ByteField(index = 0)
	private String identify;

	@ByteField(index = 1)
	private int modVer;

	public String getIdentify() {
		return identify;
	}

	public void setIdentify(String identify) {
		this.identify = identify;
	}

	public int getModVer() {
		return modVer;
	}

	public void setModVer(int modVer) {
		this.modVer = modVer;
	}
}
