/*
 * Names a file and gives its int version; FileDownloadResult, the list in ResLocationInfo and the
 * missFile array of GetUpdateResReq all reuse it.
 */
package edu.weltedor.cap.download.bto;

import edu.weltedor.common.serialization.bytebean.annotation.ByteField;

import java.io.Serializable;

/**
 * 文件版本信息
 */
public class FileVerInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	@ByteField(index = 0)
	private String name;

	@ByteField(index = 1)
	private int ver;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getVer() {
		return ver;
	}

	public void setVer(int ver) {
		this.ver = ver;
	}
}
