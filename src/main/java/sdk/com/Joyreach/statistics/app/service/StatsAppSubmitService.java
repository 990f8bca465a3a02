/*
 * Runs one upload pass on a background thread when the service starts. On the first pass in the
 * process it closes all open stats, then sends every stale record through AppStatsManager. A
 * Handler built in the SubmitThread constructor, on the thread calling onStartCommand, gets the
 * reply, deletes the sent records on success and stops the service. The shared appStatsList ties
 * the records that were sent to the records that are deleted.
 */
package sdk.com.Joyreach.statistics.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import edu.weltedor.cap.statistics.app.bto.AppStats;

import java.util.ArrayList;

import sdk.com.Joyreach.net.TransportFactory;
import sdk.com.Joyreach.net.Transport;
import sdk.com.Joyreach.net.exception.NetworkException;
import sdk.com.Joyreach.statistics.app.upload.AppStatsManager;
import sdk.com.Joyreach.statistics.settings.StatsFlags;
import sdk.com.Joyreach.statistics.settings.StatsStore;

public class StatsAppSubmitService extends Service
{
	private boolean isRunning = true;
	private Transport transport = null;
	private SubmitThread submitThread = null;
	private ArrayList<AppStats> appStatsList = null;
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		isRunning = false;
		// Dropping the list here means a reply handled after destruction has no records to pass to
		// deleteStats.
		appStatsList = null;
		
		if (submitThread != null && submitThread.isAlive())
		{
			try	{
				submitThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		if (transport != null)
		{
			transport.disconnect();
			transport = null;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (submitThread == null)
		{
			isRunning = true;
			submitThread = new SubmitThread();
			submitThread.start();
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	final class SubmitThread extends Thread
	{
		private AppStatsManager statsManager = null;
		private StatsStore store = null;
		private Handler handler = null;
		
		public SubmitThread()
		{
			store = StatsStore.getInstance(StatsAppSubmitService.this);
			statsManager = AppStatsManager.getInstance(StatsAppSubmitService.this);	
			
			handler = new Handler()
			{
				@Override
				public final void handleMessage(Message msg) {
					switch (msg.what)
					{
						case 1:
						{
							// Records are deleted and the success marker is written only when the
							// server error code is 0; every message ends the service.
							if (statsManager.getResponse().getErrorCode() == 0)
							{
								statsManager.deleteStats(appStatsList);
								store.writeTimeStamp("appstats_time_stamp", "time_stamp_upload_success");
							}
						} break;
					}
					
					StatsAppSubmitService.this.stopSelf();
				}
			};
		}
		
		@Override
		public final void run() {
			if (!isRunning)
			{
				StatsAppSubmitService.this.stopSelf();
				return;
			}
			
			appStatsList = null;
			
			// submitPending starts true, so open stats are closed only on the first pass in the
			// process.
			if (StatsFlags.submitPending)
			{
				StatsFlags.submitPending = false;
				statsManager.closeAllStats();
			}
			
			// The stale list is fetched on every pass, not just the first one.
			appStatsList = statsManager.getStaleStats();
			if (appStatsList.size() != 0)
			{
				// Kept in the service field so onDestroy disconnects it.
				transport = TransportFactory.createTransport(0);
				transport.setConnection(statsManager.getConnection());
				
				try
				{
					transport.connect();
				}
				catch (NetworkException e)
				{
					// A failed connect is only logged, and the upload is still attempted on the
					// same transport.
					e.printStackTrace();
				}
				
				statsManager.uploadAppStats(transport, handler, appStatsList);
			}
			else
				StatsAppSubmitService.this.stopSelf();
		}
	}
}
