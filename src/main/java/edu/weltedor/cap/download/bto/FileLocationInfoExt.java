/*
 * Tells the client where one module's file is and how to update it, using the module's identify
 * and modVer, a file URL, a verify code, an int update policy, and an update title and tip.
 * GetUpdateModResp returns these in a list.
 */
package edu.weltedor.cap.download.bto;

import edu.weltedor.common.serialization.bytebean.annotation.ByteField;

import java.io.Serializable;

/**
 * 模块(APK)文件位置及更新策略
 */
public class FileLocationInfoExt implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * identify and modVer sit at indexes 0 and 1, the same pair in the same order as ModInfo,
	 * which the client sends in GetUpdateModReq.
	 */
	@ByteField(index = 0)
	private String identify;

	@ByteField(index = 1)
	private int modVer;

	@ByteField(index = 2)
	private String fileUrl;

	@ByteField(index = 3)
	private String fileVerifyCode;

	/**
	 * updatePolicy is an int and defaults to 0 when it is never set.
	 */
	@ByteField(index = 4)
	private int updatePolicy;

	@ByteField(index = 5)
	private String updateTitle;

	@ByteField(index = 6)
	private String updateTip;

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

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getFileVerifyCode() {
		return fileVerifyCode;
	}

	public void setFileVerifyCode(String fileVerifyCode) {
		this.fileVerifyCode = fileVerifyCode;
	}

	public int getUpdatePolicy() {
		return updatePolicy;
	}

	public void setUpdatePolicy(int updatePolicy) {
		this.updatePolicy = updatePolicy;
	}

	public String getUpdateTitle() {
		return updateTitle;
	}

	public void setUpdateTitle(String updateTitle) {
		this.updateTitle = updateTitle;
	}

	public String getUpdateTip() {
		return updateTip;
	}

	public void setUpdateTip(String updateTip) {
		this.updateTip = updateTip;
	}
}
