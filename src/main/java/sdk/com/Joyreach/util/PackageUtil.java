package sdk.com.Joyreach.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import sdk.com.Joyreach.AppResources;
import sdk.com.Joyreach.notify.DownloadNotifier;

/**
 * 应用包相关工具：版本、安装、卸载、启动、快捷方式、文件校验
 */
public final class PackageUtil {

	/** 最近一次取得的已安装应用列表，界面退出时置空释放 */
	public static List<PackageInfo> installedPackages = null;

	private PackageUtil() {
	}

	public static int getVersionCode(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
	}

	public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	}

	/**
	 * 打开系统安装界面安装 apk 文件
	 */
	public static void openApkInstaller(Context context, String apkPath, String packageName, int version) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 当前前台任务顶端的界面类名，取不到时为空串
	 */
	public static String getTopActivityClassName(Context context) {
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
			if (tasks != null && !tasks.isEmpty()) {
				ComponentName top = tasks.get(0).topActivity;
				if (top != null) {
					return top.getClassName();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static boolean isTopActivity(Context context, String className) {
		return getTopActivityClassName(context).equals(className);
	}

	/**
	 * 文件的 MD5（小写十六进制）
	 */
	public static String computeMd5(String path) throws NoSuchAlgorithmException, IOException {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		InputStream in = new FileInputStream(path);
		try {
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > 0) {
				digest.update(buf, 0, len);
			}
		} finally {
			in.close();
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : digest.digest()) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * 已安装的应用信息，未安装时为 null
	 */
	public static PackageInfo findInstalledPackage(Context context, String packageName) {
		installedPackages = context.getPackageManager().getInstalledPackages(0);
		for (PackageInfo info : installedPackages) {
			if (info.packageName.equals(packageName)) {
				return info;
			}
		}
		return null;
	}

	/**
	 * 应用状态：1 未下载，2 已下载未安装，3 已安装，4 下载暂停（有未完成的文件）
	 */
	public static int checkApkState(Context context, String packageName, int version) {
		PackageInfo info = findInstalledPackage(context, packageName);
		if (info != null && info.versionCode >= version) {
			return 3;
		}
		DownloadNotifier.getInstance(context);
		String base = DownloadNotifier.getApkDir(packageName) + "/" + packageName + "_r" + version;
		if (new File(base + ".apk").exists()) {
			return 2;
		}
		if (new File(base + ".tmp").exists()) {
			return 4;
		}
		return 1;
	}

	/**
	 * 解析 apk 文件的包信息，无法解析时为 null
	 */
	public static PackageInfo getArchiveInfo(PackageManager pm, File file) {
		try {
			return pm.getPackageArchiveInfo(file.getAbsolutePath(), 0);
		} catch (Exception e) {
			return null;
		}
	}

	public static void launchApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * 打开系统卸载界面
	 */
	public static void uninstallApp(Context context, String packageName) {
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 通过 pm 命令静默卸载（需要系统授予的卸载权限）
	 */
	public static boolean silentUninstall(String packageName) {
		try {
			Process process = Runtime.getRuntime().exec(new String[] { "pm", "uninstall", packageName });
			return process.waitFor() == 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 在桌面创建快捷方式，点击时执行 intent（其目标为 className），显示 name 和图标（icon 为空时用 iconRes）。
	 * 下载任务的快捷方式不带 intent：此时第3、4个参数为下载地址和apk路径，第6个为任务状态，
	 * 文件已下载时打开安装界面，否则打开下载地址，名称取apk文件名。
	 * 不带 intent 而 className 不是网址时，快捷方式启动本应用的 className。
	 */
	public static void createShortcut(Context context, Intent intent, String className, String name, Bitmap icon, int iconRes) {
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra("duplicate", false);
		if (intent == null && !URLUtil.isNetworkUrl(className)) {
			intent = new Intent();
		}
		if (intent == null) {
			File apk = new File(name);
			if (apk.exists()) {
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			} else {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(className));
			}
			name = apk.getName();
			iconRes = AppResources.DrawableRes.jr_icon;
		} else {
			intent.setClassName(context, className);
		}
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		if (icon != null) {
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
		} else {
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, iconRes));
		}
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		context.sendBroadcast(shortcut);
	}
}
