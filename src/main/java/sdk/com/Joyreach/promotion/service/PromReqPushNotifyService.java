package sdk.com.Joyreach.promotion.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import edu.weltedor.cap.prom.bto.PromAppInfo;

import sdk.com.Joyreach.net.Transport;
import sdk.com.Joyreach.net.TransportFactory;
import sdk.com.Joyreach.promotion.manager.PromotionManager;
import sdk.com.Joyreach.promotion.storage.PrefsStore;

/**
 * 请求推送信息的服务：保存推送的应用信息，并为每条设置每天的通知定时器
 */
public class PromReqPushNotifyService extends Service {

	private boolean requesting = false;

	private Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			if (msg.what == 1) {
				PromotionManager.getInstance(getApplicationContext());
				// 先取消旧的推送定时器，再保存新的推送信息
				PromotionManager.cancelAllPushAlarms();
				PromotionManager.getInstance(getApplicationContext()).savePushResult();
				// 每条推送信息在其时、分每天通知一次
				for (PromAppInfo info : PrefsStore.getInstance(getApplicationContext()).getPromAppInfos()) {
					PromotionManager.schedulePushNotifyAt(info.getId(), info.getHour(), info.getMinute());
				}
				PrefsStore.getInstance(getApplicationContext()).putString("prom_key_has_start_push_notify", "true");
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
			PromotionManager manager = PromotionManager.getInstance(getApplicationContext());
			Transport transport = TransportFactory.createTransport(0);
			transport.setConnection(manager.getConnection());
			try {
				transport.connect();
			} catch (Exception e) {
				e.printStackTrace();
			}
			manager.requestPush(transport, handler);
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
