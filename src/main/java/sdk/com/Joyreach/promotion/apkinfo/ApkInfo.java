/*
 * Holds what the client knows about one promoted app: a PackageInfo with package name and version,
 * the file size, a local save path, and the server's app name, icon, download address and verify
 * code. Instances come from fromSerApkInfo, which copies a serialized SerApkInfo field by field.
 * Afterwards only the package info, size and saved path can change, through their setters.
 */
package sdk.com.Joyreach.promotion.apkinfo;

import android.content.pm.PackageInfo;

import edu.weltedor.cap.prom.bto.SerApkInfo;

/**
 * <br>类描述: 小应用信息类。
 */
public final class ApkInfo {

    /**
     * When built by fromSerApkInfo this is a fresh PackageInfo with only packageName, versionCode
     * and versionName filled. Every other PackageInfo field keeps its default.
     */
    private PackageInfo packageInfo;
    private long fileSize;
    /**
     * fromSerApkInfo does not copy this, so it stays null until setSavedPath is called.
     */
    private String savedPath;

    private String appName;
    private int iconId;
    private String iconUrl;
    private String downloadUrl;
    private String fileVerifyCode;

    /** 获取小应用的PackageInfo */
    public final PackageInfo getPackageInfo() {

        return packageInfo;
    }

    /** 设置小应用的PackageInfo */
    public final void setPackageInfo(PackageInfo packageInfo) {

        this.packageInfo = packageInfo;
    }

    /** 获取小应用的文件大小 */
    public final long getFileSize() {

        return fileSize;
    }

    /** 设置小应用的文件大小 */
    public final void setFileSize(long fileSize) {

        this.fileSize = fileSize;
    }

    /** 获取小应用在客户端的下载路径 */
    public final String getSavedPath() {

        return savedPath;
    }

    /** 设置小应用在客户端的下载路径 */
    public final void setSavedPath(String savedPath) {

        this.savedPath = savedPath;
    }

    /** 获取小应用的应用名称 */
    public final String getAppName() {

        return appName;
    }

    /** 获取小应用的图标网址 */
    public final String getIconUrl() {

        return iconUrl;
    }

    /**
     * 获取小应用在服务器端的下载网址
     */
    public final String getDownloadUrl() {

        return downloadUrl;
    }

    /**
     * 获取小应用在服务器端的文件校验码
     */
    public final String getFileVerifyCode() {

        return fileVerifyCode;
    }

    
    /**
     * 将一个{@link SerApkInfo}实例解析为一个等价的 {@link ApkInfo}实例。
     * @param xipApkInfo 序列化的小应用信息
     * @return 返回一个等价的{@link ApkInfo}实例
     */
    public static ApkInfo fromSerApkInfo(SerApkInfo xipApkInfo) {

        ApkInfo tApkInfo = new ApkInfo();
        // The PackageInfo is created directly rather than read from the system, so it holds only
        // the three values copied below.
        PackageInfo tPackageInfo = new PackageInfo();
        // A null xipApkInfo throws NullPointerException at this first getter.
        tPackageInfo.packageName = xipApkInfo.getPackageName();
        tPackageInfo.versionCode = xipApkInfo.getVer();
        tPackageInfo.versionName = xipApkInfo.getVerName();
        tApkInfo.packageInfo = tPackageInfo;
        tApkInfo.fileSize = xipApkInfo.getFileSize();
        tApkInfo.appName = xipApkInfo.getAppName();
        tApkInfo.iconId = xipApkInfo.getIconId();
        tApkInfo.iconUrl = xipApkInfo.getIconUrl();
        tApkInfo.downloadUrl = xipApkInfo.getDownloadUrl();
        tApkInfo.fileVerifyCode = xipApkInfo.getFileVerifyCode();
        // savedPath is not copied, so the returned instance has it null.
        return tApkInfo;
    }
}
