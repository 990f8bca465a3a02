/*
 * Describes the outcome of one downloaded file: which file and version, its size, an offset, the
 * transported size and an int result code. DownloadLogReq sends a list of these.
 */
package edu.weltedor.cap.download.bto;

import edu.weltedor.common.serialization.bytebean.annotation.ByteField;

import java.io.Serializable;

/**
 * 文件下载结果
 */
public class FileDownloadResult implements Serializable {
	private static final long serialVersionUID = 1L;

	@ByteField(index = 0)
	private FileVerInfo fileVerInfo;

	/**
	 * fileSize, offset and transportSize are ints, so each tops out at 2147483647, whereas
	 * SerApkInfo holds its file size as a long.
	 */
	@ByteField(index = 1)
	private int fileSize;

	@ByteField(index = 2)
	private int offset;

	@ByteField(index = 3)
	private int transportSize;

	@ByteField(index = 4)
	private int result;

	public FileVerInfo getFileVerInfo() {
		return fileVerInfo;
	}

	public void setFileVerInfo(FileVerInfo fileVerInfo) {
		this.fileVerInfo = fileVerInfo;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getTransportSize() {
		return transportSize;
	}

	public void setTransportSize(int transportSize) {
		this.transportSize = transportSize;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}
}
