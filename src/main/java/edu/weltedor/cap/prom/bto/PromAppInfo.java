/*
 * Describes one promoted app in 21 fields, indexes 0 to 20: ids and types, an action string,
 * display text, package and version data, file size and verify code, a download count, a
 * description, icons and picture URLs, and a notification time. PromTabPageInfo holds a list of
 * these. Setters store any value without checks, and setDetailPic keeps the given list reference.
 */
package edu.weltedor.cap.prom.bto;

import edu.weltedor.common.serialization.bytebean.annotation.ByteField;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 推广应用信息
 */
public class PromAppInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	@ByteField(index = 0)
	private int id;

	@ByteField(index = 1)
	private int type;

	/**
	 * actionType is an int and action is a String, while AdLogInfo uses an int named action, so
	 * the same name carries different types.
	 */
	@ByteField(index = 2)
	private int actionType;

	@ByteField(index = 3)
	private String action;

	@ByteField(index = 4)
	private String title;

	@ByteField(index = 5)
	private String tip;

	@ByteField(index = 6)
	private String packageName;

	@ByteField(index = 7)
	private String appName;

	/**
	 * ver is an int and versionName is a separate String; SerApkInfo keeps the same pair under the
	 * names ver and verName.
	 */
	@ByteField(index = 8)
	private int ver;

	@ByteField(index = 9)
	private String versionName;

	/**
	 * fileSize is an int, capped at 2147483647, while SerApkInfo stores fileSize as a long.
	 */
	@ByteField(index = 10)
	private int fileSize;

	@ByteField(index = 11)
	private String fileVerifyCode;

	@ByteField(index = 12)
	private int downloadNum;

	@ByteField(index = 13)
	private String desc;

	/**
	 * iconId and showIconId are both ints and are set independently, as are url and showPicUrl.
	 */
	@ByteField(index = 14)
	private int iconId;

	@ByteField(index = 15)
	private String url;

	@ByteField(index = 16)
	private int showIconId;

	@ByteField(index = 17)
	private String showPicUrl;

	/**
	 * detailPic is declared as an ArrayList rather than a List, so setDetailPic accepts only an
	 * ArrayList or a subclass of it, and the field is null until set.
	 */
	@ByteField(index = 18)
	private ArrayList<String> detailPic;

	/** 推送通知的显示时间：时、分 */
	@ByteField(index = 19)
	private int hour;

	/**
	 * hour and minute are plain ints with no range check; for example, 9 and 30 are stored as
	 * given, and so would 25 and 70 be.
	 */
	@ByteField(index = 20)
	private int minute;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getActionType() {
		return actionType;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public int getVer() {
		return ver;
	}

	public void setVer(int ver) {
		this.ver = ver;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public String getFileVerifyCode() {
		return fileVerifyCode;
	}

	public void setFileVerifyCode(String fileVerifyCode) {
		this.fileVerifyCode = fileVerifyCode;
	}

	public int getDownloadNum() {
		return downloadNum;
	}

	public void setDownloadNum(int downloadNum) {
		this.downloadNum = downloadNum;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getIconId() {
		return iconId;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getShowIconId() {
		return showIconId;
	}

	public void setShowIconId(int showIconId) {
		this.showIconId = showIconId;
	}

	public String getShowPicUrl() {
		return showPicUrl;
	}

	public void setShowPicUrl(String showPicUrl) {
		this.showPicUrl = showPicUrl;
	}

	public ArrayList<String> getDetailPic() {
		return detailPic;
	}

	public void setDetailPic(ArrayList<String> detailPic) {
		this.detailPic = detailPic;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}
}
