/*
 * One app-usage record carried in GetAppLogReq's list: start and end time strings, a long run
 * time, an app id, a package name, a version string, an int close status and a log string. Fields
 * go on the wire in index order 0 to 7, so inserting a field in the middle of the sequence shifts
 * every later one.
 */
package edu.weltedor.cap.statistics.app.bto;

import edu.weltedor.common.serialization.bytebean.annotation.ByteField;

import java.io.Serializable;

/**
 * 应用使用统计记录
 */
public class AppStats implements Serializable {
	private static final long serialVersionUID = 1L;

	@ByteField(index = 0)
	private String startTime;

	@ByteField(index = 1)
	private String endTime;

	/**
	 * This is the only long field, and its width comes from the primitive codec for long. The
	 * class does not derive it from the start and end strings around it.
	 */
	@ByteField(index = 2)
	private long runTime;

	@ByteField(index = 3)
	private String appid;

	@ByteField(index = 4)
	private String packagename;

	@ByteField(index = 5)
	private String ver;

	/**
	 * Close status is a bare int; this class attaches no meaning or range to its values.
	 */
	@ByteField(index = 6)
	private int closeStatus;

	@ByteField(index = 7)
	private String log;

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public long getRunTime() {
		return runTime;
	}

	public void setRunTime(long runTime) {
		this.runTime = runTime;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getPackagename() {
		return packagename;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public int getCloseStatus() {
		return closeStatus;
	}

	public void setCloseStatus(int closeStatus) {
		this.closeStatus = closeStatus;
	}

	public String getLog() {
		return log;
	}

	public void setLog(String log) {
		this.log = log;
	}
}
