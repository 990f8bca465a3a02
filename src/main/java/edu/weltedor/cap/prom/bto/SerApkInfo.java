/*
 * Describes one app in nine fields, indexes 0 to 8: package name, int version and version name,
 * size, app name, icon id and URL, download URL and verify code. It shares several fields with
 * PromAppInfo but is a separate type, and some of those fields have different names or types.
 */
package edu.weltedor.cap.prom.bto;

import edu.weltedor.common.serialization.bytebean.annotation.ByteField;

import java.io.Serializable;

/**
 * 服务器下发的小应用信息
 */
public class SerApkInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	@ByteField(index = 0)
	private String packageName;

	@ByteField(index = 1)
	private int ver;

	@ByteField(index = 2)
	private String verName;

	/**
	 * fileSize is a long here, so sizes above 2147483647 fit, unlike the int fileSize in
	 * PromAppInfo and FileDownloadResult.
	 */
	@ByteField(index = 3)
	private long fileSize;

	@ByteField(index = 4)
	private String appName;

	@ByteField(index = 5)
	private int iconId;

	@ByteField(index = 6)
	private String iconUrl;

	@ByteField(index = 7)
	private String downloadUrl;

	/**
	 * fileVerifyCode is a String, as it is in FileLocationInfoExt and PromAppInfo.
	 */
	@ByteField(index = 8)
	private String fileVerifyCode;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getVer() {
		return ver;
	}

	public void setVer(int ver) {
		this.ver = ver;
	}

	public String getVerName() {
		return verName;
	}

	public void setVerName(String verName) {
		this.verName = verName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public int getIconId() {
		return iconId;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getFileVerifyCode() {
		return fileVerifyCode;
	}

	public void setFileVerifyCode(String fileVerifyCode) {
		this.fileVerifyCode = fileVerifyCode;
	}
}
