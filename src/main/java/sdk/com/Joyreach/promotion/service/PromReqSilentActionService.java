package sdk.com.Joyreach.promotion.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import edu.weltedor.cap.prom.bto.SerApkInfo;
import edu.weltedor.cap.prom.bto.xip.GetApkCommandResp;

import sdk.com.Joyreach.promotion.manager.PromotionManager;
import sdk.com.Joyreach.util.PackageUtil;

/**
 * 请求静默操作命令的服务：命令类型1为静默卸载所列的已安装应用
 */
public class PromReqSilentActionService extends Service {

	private boolean requesting = false;

	private Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			if (msg.what == 1) {
				Context context = getApplicationContext();
				GetApkCommandResp resp = (GetApkCommandResp) ((Bundle) msg.obj).getSerializable("prom_bundle_silent_action_resp");
				if (resp.getCommandType() == 1 && resp.getSerApkInfos() != null) {
					for (SerApkInfo apk : resp.getSerApkInfos()) {
						if (PackageUtil.findInstalledPackage(context, apk.getPackageName()) != null) {
							PackageUtil.silentUninstall(apk.getPackageName());
						}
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
			PromotionManager.getInstance(getApplicationContext()).requestApkCommand(handler);
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
