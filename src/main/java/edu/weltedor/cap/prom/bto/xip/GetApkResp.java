/*
 * Response under message code 0x9204, answering 0x1204. Its six fields are written in index order:
 * title, content, name, an int version, a URL and a file verify code string.
 */
package edu.weltedor.cap.prom.bto.xip;

import edu.weltedor.cap.common.xip.AbstractXipResponse;
import edu.weltedor.common.serialization.bytebean.annotation.ByteField;
import edu.weltedor.common.serialization.protocol.annotation.SignalCode;

/**
 * 获取合作应用APK信息响应
 */
@SignalCode(messageCode = 0x9204)
public class GetApkResp extends AbstractXipResponse {
	private static final long serialVersionUID = 1L;

	@ByteField(index = 0)
	private String title;

	@ByteField(index = 1)
	private String content;

	@ByteField(index = 2)
	private String name;

	/**
	 * This is the only non-string field, so the int codec's bytes sit between the encodings of
	 * name and url.
	 */
	@ByteField(index = 3)
	private int ver;

	@ByteField(index = 4)
	private String url;

	@ByteField(index = 5)
	private String fileVerifyCode;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFileVerifyCode() {
		return fileVerifyCode;
	}

	public void setFileVerifyCode(String fileVerifyCode) {
		this.fileVerifyCode = fileVerifyCode;
	}
}
