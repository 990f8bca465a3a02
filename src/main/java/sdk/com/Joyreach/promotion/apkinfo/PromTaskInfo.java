/*
 * Mutable record for one download task: the target package name, its download address, the local
 * file path, and integer status and progress values, each held in a plain field behind an
 * accessor.
 */
package sdk.com.Joyreach.promotion.apkinfo;

/**   
 * <br>类描述: 下载任务信息。
 */
public final class PromTaskInfo {

	/** 小应用包名 */private String packageName;
	/** 小应用下载地址 */private String apkUrl;
	/** 小应用本地存储的路径 */private String filePath;
	/** 小应用安装状态 */private int status;
	/** 小应用安装进度 */private int progress;

	public final String getPackageName() {

		return packageName;
	}

	public final void setPackageName(String packageName) {

		this.packageName = packageName;
	}

	public final String getApkUrl() {

		return apkUrl;
	}

	public final void setApkUrl(String apkUrl) {

		this.apkUrl = apkUrl;
	}

	public final String getFilePath() {

		return filePath;
	}

	public final void setFilePath(String filePath) {

		this.filePath = filePath;
	}

	public final int getStatus() {

		return status;
	}

	/**
	 * Any int is accepted; this class neither checks nor limits the range.
	 */
	public final void setStatus(int status) {

		this.status = status;
	}

	public final void setProgress(int progress) {

		this.progress = progress;
	}

}
