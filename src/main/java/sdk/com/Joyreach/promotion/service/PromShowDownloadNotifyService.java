package sdk.com.Joyreach.promotion.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import edu.weltedor.cap.prom.bto.PromAppInfo;

import sdk.com.Joyreach.R;
import sdk.com.Joyreach.download.DownloadApkThread;
import sdk.com.Joyreach.notify.DownloadNotifier;
import sdk.com.Joyreach.promotion.manager.PromotionManager;
import sdk.com.Joyreach.util.constants.AppConstants;

/**
 * 点击推送通知后在后台下载应用的服务，下载进度显示在通知栏
 */
public class PromShowDownloadNotifyService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		PromAppInfo info = intent == null ? null : (PromAppInfo) intent.getSerializableExtra("prom_bundle_app_info");
		Context context = getApplicationContext();
		if (info != null && !PromotionManager.getInstance(context).getDownloadTasks().containsKey(info.getPackageName())) {
			String packageName = info.getPackageName();
			String apkPath = DownloadNotifier.getInstance(context).getApkDir(packageName) + "/" + packageName + "_r" + info.getVer() + ".apk";
			PromotionManager.logDownloadStart(packageName, info.getVer());
			DownloadApkThread task = new DownloadApkThread(context,
					new DownloadNotifier.DownloadHandler(info.getAppName(), apkPath, packageName, info.getUrl(),
							DownloadNotifier.getInstance(context).nextId(), R.drawable.jr_default_app_icon, info.getIconId(), info.getVer(), null),
					packageName, AppConstants.userId, info.getVer(), info.getAction(), info.getFileVerifyCode());
			PromotionManager.getInstance(context).putDownloadTask(task, packageName);
			task.start();
		}
		stopSelf();
		return super.onStartCommand(intent, flags, startId);
	}
}
