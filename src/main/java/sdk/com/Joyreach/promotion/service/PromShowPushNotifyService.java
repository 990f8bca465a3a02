package sdk.com.Joyreach.promotion.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import edu.weltedor.cap.prom.bto.PromAppInfo;

import sdk.com.Joyreach.promotion.manager.PromotionManager;
import sdk.com.Joyreach.promotion.storage.PrefsStore;

/**
 * 定时显示推送通知的服务：按通知id找到保存的推送信息并显示通知
 */
public class PromShowPushNotifyService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, final int flags, final int startId) {
		final int id = intent == null ? -1 : intent.getIntExtra("prom_bundle_push_notification_id", -1);
		PromotionManager.getInstance(getApplicationContext());
		// 通知图标可能要从网络下载，在线程中显示
		new Thread() {
			@Override
			public void run() {
				PromAppInfo found = null;
				for (PromAppInfo info : PrefsStore.getInstance(getApplicationContext()).getPromAppInfos()) {
					if (info.getId() == id) {
						found = info;
						break;
					}
				}
				if (found != null) {
					PromotionManager.showPushNotify(found);
				} else {// 推送信息已不存在，取消其定时器
					PromotionManager.cancelPushAlarm(id);
				}
				stopSelf(startId);
			}
		}.start();
		return super.onStartCommand(intent, flags, startId);
	}
}
