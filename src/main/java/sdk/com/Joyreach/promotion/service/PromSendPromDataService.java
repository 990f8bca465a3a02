package sdk.com.Joyreach.promotion.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import sdk.com.Joyreach.statistics.report.StatsReporter;

/**
 * 定时上报推广数据（素材推广广告日志）的服务
 */
public class PromSendPromDataService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		StatsReporter.getInstance(getApplicationContext()).uploadAdStats();
		stopSelf();
		return super.onStartCommand(intent, flags, startId);
	}
}
