package sdk.com.Joyreach.promotion.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import edu.weltedor.cap.prom.bto.SerApkInfo;
import edu.weltedor.cap.prom.bto.xip.GetShortcutNewResp;

import sdk.com.Joyreach.R;
import sdk.com.Joyreach.notify.DownloadNotifier;
import sdk.com.Joyreach.promotion.activity.PromCommonShortcutActivity;
import sdk.com.Joyreach.promotion.apkinfo.PromTaskInfo;
import sdk.com.Joyreach.promotion.manager.PromotionManager;
import sdk.com.Joyreach.promotion.storage.PrefsStore;
import sdk.com.Joyreach.util.PackageUtil;

/**
 * 请求快捷方式的服务：模式1按保存的任务信息请求（requestShortcut），
 * 其它模式请求软件快捷栏（requestShortcutNew），为返回的应用创建快捷方式并保存其任务信息
 */
public class PromReqShortcutService extends Service {

	private boolean requesting = false;

	private Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			if (msg.what == 1) {
				Context context = getApplicationContext();
				GetShortcutNewResp resp = (GetShortcutNewResp) ((Bundle) msg.obj).getSerializable("prom_bundle_shortcut_new_resp");
				if (resp.getSerApkInfos() != null) {
					for (SerApkInfo apk : resp.getSerApkInfos()) {
						String packageName = apk.getPackageName();
						String apkPath = DownloadNotifier.getInstance(context).getApkDir(packageName) + "/" + packageName + "_r" + apk.getVer() + ".apk";
						// 快捷方式打开PromCommonShortcutActivity，由其启动、安装或下载该应用
						Intent intent = new Intent(context, PromCommonShortcutActivity.class);
						intent.putExtra("prom_bundle_package_name", packageName);
						intent.putExtra("prom_bundle_version_code", apk.getVer());
						intent.putExtra("prom_bundle_icon_id", apk.getIconId());
						intent.putExtra("prom_bundle_app_name", apk.getAppName());
						intent.putExtra("prom_bundle_download_url", apk.getDownloadUrl());
						intent.putExtra("prom_bundle_icon_url", apk.getIconUrl());
						intent.putExtra("prom_bundle_md5", apk.getFileVerifyCode());
						PackageUtil.createShortcut(context, intent, PromCommonShortcutActivity.class.getName(), apk.getAppName(), null,
								R.drawable.jr_default_app_icon);

						PromTaskInfo taskInfo = new PromTaskInfo();
						taskInfo.setPackageName(packageName);
						taskInfo.setApkUrl(apk.getDownloadUrl());
						taskInfo.setFilePath(apkPath);
						taskInfo.setStatus(PackageUtil.checkApkState(context, packageName, apk.getVer()));
						PrefsStore.getInstance(context).saveTaskInfo(taskInfo);
					}
				}
			}
			requesting = false;
			stopSelf();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!requesting) {
			requesting = true;
			int mode = intent == null ? 2 : intent.getIntExtra("prom_bundle_req_shortcut_mode", 2);
			PromotionManager manager = PromotionManager.getInstance(getApplicationContext());
			if (mode == 1) {
				manager.requestShortcut(PrefsStore.getInstance(getApplicationContext()).getTaskInfos(), handler);
			} else {
				manager.requestShortcutNew(handler, mode);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
