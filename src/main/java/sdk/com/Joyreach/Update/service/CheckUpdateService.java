/*
 * Runs one background update check each time the service is started on a fresh instance.
 * onStartCommand creates a single UpdateCheckThread, whose constructor builds and connects the
 * transport that the service shares. The thread then sleeps a random time under one minute and
 * sends one mod-update request if the current hour falls in the noon or night window and that
 * window has not yet been used today. The reply comes back through a Handler that may show a
 * notification and then stops the service. onDestroy clears running, interrupts and joins the
 * thread, and disconnects the transport.
 */
package sdk.com.Joyreach.Update.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import edu.weltedor.cap.download.bto.xip.GetUpdateModResp;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

import sdk.com.Joyreach.Update.manager.UpdateManager;
import sdk.com.Joyreach.Update.data.UpdatePrefs;
import sdk.com.Joyreach.net.Transport;
import sdk.com.Joyreach.net.TransportFactory;
import sdk.com.Joyreach.net.exception.NetworkException;

public class CheckUpdateService extends Service {
	public String TAG = "CheckUpdateService";

	/**
	 * Read by run() only once, after construction and before the sleep; onDestroy sets it false
	 * before it interrupts the thread.
	 */
	private boolean running = true;
	private Transport netClient = null;
	private UpdateCheckThread updateThread = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e(TAG, "onstart!!");
		// The field is never reset to null, so later starts of the same service instance create no
		// second thread.
		if (updateThread == null) {
			running = true;
			updateThread = new UpdateCheckThread();
			updateThread.start();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "destroy check update service!");
		running = false;
		if (updateThread != null) {
			if (updateThread.isAlive()) {
				// Interrupting the random wait ends the thread without a request, so join returns at once
				updateThread.interrupt();
				try {
					updateThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		if (netClient != null) {
			netClient.disconnect();
			netClient = null;
		}
	}

	final class UpdateCheckThread extends Thread {
		private UpdateManager updateManager = UpdateManager
				.getInstance(CheckUpdateService.this);
		private Handler handler;

		/**
		 * This constructor runs inside onStartCommand, so the transport is created and connected
		 * on the caller's thread; a failed connect is only logged and the same transport is still
		 * used for the request.
		 */
		public UpdateCheckThread() {
			netClient = TransportFactory
					.createTransport(1);
			netClient.setConnection(updateManager.getConnection());
			try {
				netClient.connect();
			} catch (NetworkException e) {
				e.printStackTrace();
			}

			// Handler() binds to the Looper of the constructing thread, so replies are handled
			// there; a message whose what is not 1 skips the notification but still stops the
			// service.
			handler = new Handler() {
				@Override
				public final void handleMessage(Message msg) {
					if (msg.what == 1) {
						Bundle data = (Bundle) msg.obj;
						GetUpdateModResp updateApkInfo = (GetUpdateModResp) data
								.getSerializable(
										"update_bundle_update_apk_info");
						// Policy 3 updates without showing a notification
						if ((updateApkInfo
								.getFileLocationInfos().get(0)
								.getUpdatePolicy()) != 3) {
							UpdateManager.showModNotification(updateApkInfo);
						}
					}
					stopSelf();
				}
			};
		}

		@Override
		public final void run() {
			if (netClient == null || !running) {
				stopSelf();
				return;
			}
			Random r = new Random();
			// nextInt(60000) gives a delay from 0 to 59,999 ms.
			long time = r.nextInt(1000 * 60);
			Log.e(TAG, "time:  " + time);
			try {
				Thread.sleep(time);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			}
			// The time is read after the sleep, so the window test uses the wake-up hour; for
			// example, a start at 13:59:30 with a 45 s delay reads hour 14 and falls through to
			// stopSelf.
			Calendar c = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String today = sdf.format(System.currentTimeMillis());
			String lastNoonCheck = UpdatePrefs.getNoonCheckDate(getApplicationContext());
			String lastNightCheck = UpdatePrefs.getNightCheckDate(getApplicationContext());
			// Check at most once a day at noon (10-14h) and once at night (19-22h)
			if (!lastNoonCheck.equals(today)
					&& c.get(Calendar.HOUR_OF_DAY) >= 10
					&& c.get(Calendar.HOUR_OF_DAY) < 14) {
				Log.e(TAG, "noon:sendUpdate!!");
				// The date is stored before the request, so a failed request still uses up that
				// window for today.
				UpdatePrefs.setNoonCheckDate(getApplicationContext(), today);
				updateManager.requestModUpdate(netClient, handler);
			} else if (!lastNightCheck.equals(today)
					&& c.get(Calendar.HOUR_OF_DAY) >= 19
					&& c.get(Calendar.HOUR_OF_DAY) < 22) {
				Log.e(TAG, "night:sendUpdate!!");
				UpdatePrefs.setNightCheckDate(getApplicationContext(), today);
				updateManager.requestModUpdate(netClient, handler);
			} else {
				// Outside both windows, or when both have run today, the service stops without a
				// request.
				stopSelf();
			}
		}
	}
}
