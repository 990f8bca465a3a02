package sdk.com.Joyreach.statistics.sale.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import sdk.com.Joyreach.net.Transport;
import sdk.com.Joyreach.net.TransportFactory;
import sdk.com.Joyreach.statistics.sale.data.StatsSaleInfo;
import sdk.com.Joyreach.statistics.sale.report.SaleStatsReporter;

/**
 * <p>
 * 销售统计检查服务：未上报过时上报一次激活信息，成功后保存，之后不再上报
 * </p>
 */
public class StatsSaleCheckService extends Service {

	private Transport transport = null;
	private StatsSaleInfo saleInfo = null;

	private Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			if (msg.what == 1) {
				// 上报成功，保存销售统计信息，下次不再上报
				SaleStatsReporter.storeSaleInfo(saleInfo);
			}
			transport = null;
			stopSelf();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (transport != null) {// 正在上报
			return super.onStartCommand(intent, flags, startId);
		}

		SaleStatsReporter reporter = SaleStatsReporter.getInstance(getApplicationContext());
		if (SaleStatsReporter.loadFirstSaleInfo() != null) {// 已上报过
			stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}

		// 激活信息先从SD卡读取，没有时以当前时间生成并保存
		saleInfo = SaleStatsReporter.loadSaleInfo();
		if (saleInfo == null) {
			saleInfo = new StatsSaleInfo();
			saleInfo.setActiveTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			saleInfo.setIMSI(((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId());
			SaleStatsReporter.saveSaleInfo(saleInfo);
		}

		transport = TransportFactory.createTransport(0);
		transport.setConnection(reporter.getConnection());
		try {
			transport.connect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		reporter.sendSaleStats(transport, handler, saleInfo);

		return super.onStartCommand(intent, flags, startId);
	}
}
