/*
 * Describes the client device and its network in sixteen fields, indexes 0 to 15. It is not a
 * message itself: LoginReq, RegisterReq, DownloadLogReq, GetUpdateModReq and GetUpdateResReq each
 * embed one, so changing its fields changes all five messages. Its setters store values without
 * any check.
 */
package edu.weltedor.cap.download.bto;

import edu.weltedor.common.serialization.bytebean.annotation.ByteField;

import java.io.Serializable;

/**
 * 终端设备信息
 */
public class TerminalInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	@ByteField(index = 0)
	private String hsman;

	@ByteField(index = 1)
	private String hstype;

	@ByteField(index = 2)
	private String osVer;

	/**
	 * screenWidth, screenHeight and ramSize are shorts limited to -32768..32767, so a value such
	 * as 40000 wraps to -25536 when cast to short.
	 */
	@ByteField(index = 3)
	private short screenWidth;

	@ByteField(index = 4)
	private short screenHeight;

	@ByteField(index = 5)
	private short ramSize;

	@ByteField(index = 6)
	private String imei;

	/**
	 * lac is also a short and shares that range, while networkType below is a full int.
	 */
	@ByteField(index = 7)
	private short lac;

	@ByteField(index = 8)
	private String imsi;

	@ByteField(index = 9)
	private String providersName;

	@ByteField(index = 10)
	private String smsCenter;

	@ByteField(index = 11)
	private int networkType;

	@ByteField(index = 12)
	private String ip;

	@ByteField(index = 13)
	private String appId;

	/**
	 * channelId has the same String type and the same name as the field in GetChannelResp.
	 */
	@ByteField(index = 14)
	private String channelId;

	/**
	 * cpuType holds the highest index, 15, so any field added after it would take index 16.
	 */
	@ByteField(index = 15)
	private String cpuType;

	public String getHsman() {
		return hsman;
	}

	public void setHsman(String hsman) {
		this.hsman = hsman;
	}

	public String getHstype() {
		return hstype;
	}

	public void setHstype(String hstype) {
		this.hstype = hstype;
	}

	public String getOsVer() {
		return osVer;
	}

	public void setOsVer(String osVer) {
		this.osVer = osVer;
	}

	public short getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(short screenWidth) {
		this.screenWidth = screenWidth;
	}

	public short getScreenHeight() {
		return screenHeight;
	}

	public void setScreenHeight(short screenHeight) {
		this.screenHeight = screenHeight;
	}

	public short getRamSize() {
		return ramSize;
	}

	public void setRamSize(short ramSize) {
		this.ramSize = ramSize;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public short getLac() {
		return lac;
	}

	public void setLac(short lac) {
		this.lac = lac;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getProvidersName() {
		return providersName;
	}

	public void setProvidersName(String providersName) {
		this.providersName = providersName;
	}

	public String getSmsCenter() {
		return smsCenter;
	}

	public void setSmsCenter(String smsCenter) {
		this.smsCenter = smsCenter;
	}

	public int getNetworkType() {
		return networkType;
	}

	public void setNetworkType(int networkType) {
		this.networkType = networkType;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getCpuType() {
		return cpuType;
	}

	public void setCpuType(String cpuType) {
		this.cpuType = cpuType;
	}
}
