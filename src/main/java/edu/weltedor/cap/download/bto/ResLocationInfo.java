/*
 * Groups FileVerInfo entries under one commonPath, and GetUpdateResResp returns a list of these
 * groups.
 */
package edu.weltedor.cap.download.bto;

import edu.weltedor.common.serialization.bytebean.annotation.ByteField;

import java.io.Serializable;
import java.util.List;

/**
 * 资源文件位置信息：公共路径及其下的文件
 */
public class ResLocationInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	@ByteField(index = 0)
	private String commonPath;

	/**
	 * This is a List, so once set it may hold zero or many FileVerInfo entries; it is null until
	 * setFileVerInfo is called.
	 */
	@ByteField(index = 1)
	private List<FileVerInfo> fileVerInfo;

	public String getCommonPath() {
		return commonPath;
	}

	public void setCommonPath(String commonPath) {
		this.commonPath = commonPath;
	}

	public List<FileVerInfo> getFileVerInfo() {
		return fileVerInfo;
	}

	public void setFileVerInfo(List<FileVerInfo> fileVerInfo) {
		this.fileVerInfo = fileVerInfo;
	}
}
