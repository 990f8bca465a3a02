/*
 * Runs one check pass on a background thread each time the service starts: it records or extends
 * the current app session in the stats database and uploads stale records when needed.
 * onStartCommand creates CheckThread, whose constructor builds a Handler on the calling thread;
 * run decides what to record, and uploadStats passes the stale list to AppStatsManager, whose
 * reply arrives at that Handler. The service field appStatsList is shared by run and the Handler,
 * so the records that were sent are the ones deleted on success. Paths without an upload call
 * stopSelf directly, and onDestroy waits for the thread and then disconnects the transport.
 */
package sdk.com.Joyreach.statistics.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import edu.weltedor.cap.statistics.app.bto.AppStats;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import sdk.com.Joyreach.net.TransportFactory;
import sdk.com.Joyreach.net.Transport;
import sdk.com.Joyreach.net.exception.NetworkException;
import sdk.com.Joyreach.statistics.app.cache.StatsDatabase;
import sdk.com.Joyreach.statistics.app.upload.AppStatsManager;
import sdk.com.Joyreach.statistics.settings.StatsFlags;
import sdk.com.Joyreach.statistics.settings.StatsStore;

public class StatsAppCheckService extends Service
{	
	/**
	 * Cleared by onDestroy; run reads it only once, at its start.
	 */
	private boolean isRunning = true;
	private Transport transport = null;
	/**
	 * Never reset to null, so later onStartCommand calls on the same service instance start no new
	 * pass; a new pass needs a new instance after stopSelf has destroyed this one.
	 */
	private CheckThread checkThread = null;
	private ArrayList<AppStats> appStatsList = null;
	
	@Override
	public IBinder onBind(Intent intent)
	{
		// Binding is refused; the service is used only through startService.
		return null;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// Cleared before the join so that a thread which has not yet passed its first check stops
		// at once.
		isRunning = false;
		
		if (checkThread != null && checkThread.isAlive())
		{
			try	{
				checkThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		// Only uploadStats creates a transport, so this is null when no upload happened.
		if (transport != null)
		{
			transport.disconnect();
			transport = null;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Guards against a second thread when start commands repeat while this instance is alive.
		if (checkThread == null)
		{
			isRunning = true;
			checkThread = new CheckThread();
			checkThread.start();
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	final class CheckThread extends Thread
	{
		private StatsStore store = null;
		private AppStatsManager statsManager = null;
		private Handler handler = null;
		private StatsDatabase statsDatabase = null;
		
		public CheckThread()
		{
			store = StatsStore.getInstance(StatsAppCheckService.this);
			statsManager = AppStatsManager.getInstance(StatsAppCheckService.this);
			statsDatabase = StatsDatabase.getInstance(StatsAppCheckService.this);
			
			// A Handler built with no Looper binds to the thread running this constructor, which
			// is the thread calling onStartCommand, so handleMessage runs there and not on
			// CheckThread.
			handler = new Handler()
			{
				@Override
				public final void handleMessage(Message msg) {
					switch (msg.what)
					{
						case 1:
						{
							// The sent records are deleted and the upload-success marker is
							// written only when the server error code is 0; any other message
							// still stops the service and keeps the records for a later pass.
							if (statsManager.getResponse().getErrorCode() == 0)
							{
								statsManager.deleteStats(appStatsList);
								store.writeTimeStamp("appstats_time_stamp", "time_stamp_upload_success");
							}
						} break;
					}
					
					StatsAppCheckService.this.stopSelf();
				}
			};
		}
		
		@Override
		public final void run() {
				if (!isRunning)
				{
					StatsAppCheckService.this.stopSelf();
					return;
				}
				
				// With no check intent there is no scheduled check, so nothing is recorded.
				if (statsManager.getCheckIntent() == null)
				{
					StatsAppCheckService.this.stopSelf();
					return;
				}
				
				appStatsList = null;
				
				// statsPending starts true and is cleared here, so this branch runs once per
				// process and creates the session record that later passes extend.
				if (StatsFlags.statsPending)
				{
					StatsFlags.statsPending = false;
					AppStats stats = new AppStats();
					stats.setAppid(statsManager.getAppId());
					stats.setPackagename(statsManager.getPackageName());
					stats.setVer(statsManager.getVersionName());
					stats.setCloseStatus(0);
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					// This start time becomes the key that later passes use to find the same
					// record through findStats.
					StatsFlags.startTime = formatter.format(new Date(System.currentTimeMillis()));
					stats.setStartTime(StatsFlags.startTime);
					// Starts at 1000 in the same unit as the 120000 two-minute step below, which
					// is one second.
					stats.setRunTime(1000);
					statsDatabase.saveStats(stats);
					// The new session is saved before the stale list is fetched.
					appStatsList = statsManager.getStaleStats();
					if (appStatsList.size() != 0)
					{
						uploadStats();
					}
					else
						StatsAppCheckService.this.stopSelf();
				}
				else
				{
					// Only the start time is set, so the lookup matches on that field.
					AppStats tmpStats = new AppStats();
					tmpStats.setStartTime(StatsFlags.startTime);
					AppStats curStats = StatsDatabase.getInstance(StatsAppCheckService.this).findStats(tmpStats);
					if (curStats != null)
					{
						// add two minutes to the stored run time of the current session
						curStats.setRunTime(curStats.getRunTime() + 120000);
						StatsDatabase.getInstance(StatsAppCheckService.this).updateStats(curStats);
					}
					
					// Once the app has left the foreground, the open session is closed with a
					// reason, stale records are uploaded and the alarm is cancelled so checks
					// stop.
					if (!statsManager.isAppInForeground())
					{
						statsManager.closeStats("app not alive");
						appStatsList = statsManager.getStaleStats();
						if (appStatsList.size() != 0)
						{
							uploadStats();
						}
						else
							StatsAppCheckService.this.stopSelf();
						
						// Runs whether or not there was anything to upload.
						statsManager.cancelAlarm();
					}	
					else
						StatsAppCheckService.this.stopSelf();
				}
		}
		
		private void uploadStats()
		{
			// Stored in the service field so onDestroy can disconnect it.
			transport = TransportFactory.createTransport(0);
			transport.setConnection(statsManager.getConnection());
			
			try
			{
				transport.connect();
			}
			catch (NetworkException e)
			{
				// A failed connect is only logged; the upload is still attempted and its outcome
				// reaches the Handler.
				e.printStackTrace();
			}
			
			statsManager.uploadAppStats(transport, handler, appStatsList);
		}
	}
}
