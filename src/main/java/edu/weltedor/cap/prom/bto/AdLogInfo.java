/*
 * Holds one ad log entry: an int action, the package name and its version, a count, an SDK
 * version, an icon id, two short source values and a long stay time. Its setters store any value
 * given without checks.
 */
package edu.weltedor.cap.prom.bto;

import edu.weltedor.common.serialization.bytebean.annotation.ByteField;

import java.io.Serializable;

/**
 * 广告日志
 */
public class AdLogInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * action is an int here, whereas PromAppInfo.action is a String, so the two cannot be copied
	 * across without a conversion.
	 */
	@ByteField(index = 0)
	private int action;

	@ByteField(index = 1)
	private String packageName;

	@ByteField(index = 2)
	private int appVer;

	@ByteField(index = 3)
	private int num;

	@ByteField(index = 4)
	private int sdkVer;

	@ByteField(index = 5)
	private int iconId;

	/**
	 * source1 and source2 are shorts, with a range of -32768..32767.
	 */
	@ByteField(index = 6)
	private short source1;

	@ByteField(index = 7)
	private short source2;

	/**
	 * stayTime is a long, the only 64-bit field in this class.
	 */
	@ByteField(index = 8)
	private long stayTime;

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getAppVer() {
		return appVer;
	}

	public void setAppVer(int appVer) {
		this.appVer = appVer;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getSdkVer() {
		return sdkVer;
	}

	public void setSdkVer(int sdkVer) {
		this.sdkVer = sdkVer;
	}

	public int getIconId() {
		return iconId;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

	public short getSource1() {
		return source1;
	}

	public void setSource1(short source1) {
		this.source1 = source1;
	}

	public short getSource2() {
		return source2;
	}

	public void setSource2(short source2) {
		this.source2 = source2;
	}

	public long getStayTime() {
		return stayTime;
	}

	public void setStayTime(long stayTime) {
		this.stayTime = stayTime;
	}
}
