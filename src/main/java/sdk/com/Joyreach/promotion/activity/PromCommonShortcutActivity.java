/*
 * Handles a shortcut tap for one promoted app without showing any UI. onCreate reads the package,
 * version and download details from the intent, asks PackageUtil for the package state, and then
 * launches the app, opens the installer on the downloaded APK, or starts a background download
 * thread registered with PromotionManager. The activity finishes at the end of onCreate on every
 * path.
 */
package sdk.com.Joyreach.promotion.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import sdk.com.Joyreach.R;
import sdk.com.Joyreach.notify.DownloadNotifier;
import sdk.com.Joyreach.download.DownloadApkThread;
import sdk.com.Joyreach.promotion.manager.PromotionManager;
import sdk.com.Joyreach.util.PackageUtil;
import sdk.com.Joyreach.util.constants.AppConstants;

/**
 * 响应快捷方式中对应操作（下载，安装，启动）
 */
public class PromCommonShortcutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No title bar; the window feature is requested first because features must be set before
        // any content is created.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // 获取Intent数据包，重用数据在此处生成一次
        Intent intent = getIntent();
        if (intent != null) {
            String packageName = intent
                    .getStringExtra("prom_bundle_package_name");
            int versionCode = intent
                    .getIntExtra("prom_bundle_version_code", 0);
            int iconId = intent
                    .getIntExtra("prom_bundle_icon_id", 0);
            String appName = intent
                    .getStringExtra("prom_bundle_app_name");
            String downloadUrl = intent
                    .getStringExtra("prom_bundle_download_url");
            String iconUrl = intent
                    .getStringExtra("prom_bundle_icon_url");
            String md5 = intent.getStringExtra("prom_bundle_md5");
            if (packageName != null) {
                // The path is the notifier's APK directory plus packageName_rVersion.apk; package
                // p with version 12 gives dir/p_r12.apk, which both the installer and a new
                // download use.
                String apkLocation = DownloadNotifier
                        .getInstance(getApplicationContext())
                        .getApkDir(packageName)
                        + "/" + packageName + "_r" + versionCode + ".apk";
                int state = PackageUtil.checkApkState(
                        getApplicationContext(), packageName, versionCode);
                // Code 3 launches the app and 2 opens the installer on apkLocation; any other code
                // goes to the download branch.
                if (state == 3) {
                    PackageUtil.launchApp(getApplicationContext(), packageName);
                } else if (state == 2) {
                    PackageUtil.openApkInstaller(getApplicationContext(),
                            apkLocation, packageName, versionCode);
                } else {
                    int notifyId = DownloadNotifier.getInstance(
                            getApplicationContext()).nextId();
                    // Download tasks are keyed by package name, so another tap while a task for
                    // that package is registered starts nothing; otherwise the thread is started,
                    // registered under the package name, and a toast is shown.
                    if (!PromotionManager
                            .getInstance(getApplicationContext())
                            .getDownloadTasks().containsKey(packageName)) {
                        DownloadApkThread downloadApk = new DownloadApkThread(
                                getApplicationContext(),
                                new DownloadNotifier.DownloadHandler(appName, apkLocation, 
                                        packageName, iconUrl, notifyId,
                                        R.drawable.jr_default_app_icon, 
                                        iconId, versionCode,
                                        null),
                                packageName, 
                                AppConstants.userId,
                                versionCode, downloadUrl, md5);
                        downloadApk.start();
                        PromotionManager.getInstance(getApplicationContext())
                                .putDownloadTask(downloadApk, packageName);
                        Toast.makeText(getApplicationContext(),
                                R.string.jr_optimize_to_background, 2000).show();
                    }
                }
            }
        }
        // Reached on every path, including a missing intent or package name, so the activity never
        // stays open.
        finish();
    }
}
