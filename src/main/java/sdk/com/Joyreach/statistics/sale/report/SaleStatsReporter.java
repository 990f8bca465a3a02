/*
 * Sends a device's sale statistics to the stats server and keeps the sale record on external
 * storage and in SaleInfoStore. getInstance builds one shared reporter holding the codec and the
 * server connection; sendSaleStats encodes a request with the terminal info, MAC address and
 * activation time, sends it, and reports the outcome to a caller's Handler. The static helpers use
 * the static context that the first getInstance call sets, so getInstance must run before them.
 * scheduleCheck sets a one-shot alarm that starts StatsSaleCheckService.
 */
package sdk.com.Joyreach.statistics.sale.report;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import edu.weltedor.cap.statistics.sale.bto.xip.GetSaleStatisticsReq;
import edu.weltedor.cap.statistics.sale.bto.xip.GetSaleStatisticsResp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import sdk.com.Joyreach.net.NetResponse;
import sdk.com.Joyreach.net.NetConnection;
import sdk.com.Joyreach.net.ResponseImpl;
import sdk.com.Joyreach.net.Transport;
import sdk.com.Joyreach.net.callback.ResponseCallback;
import sdk.com.Joyreach.statistics.settings.StatsStore;
import sdk.com.Joyreach.statistics.sale.data.SaleInfoStore;
import sdk.com.Joyreach.statistics.sale.data.StatsSaleInfo;
import sdk.com.Joyreach.statistics.sale.service.StatsSaleCheckService;
import sdk.com.Joyreach.util.CodecManager;
import sdk.com.Joyreach.util.DeviceInfo;
import sdk.com.Joyreach.util.FileUtils;
import sdk.com.Joyreach.util.PackageUtil;
import sdk.com.Joyreach.util.codec.XipDecoder;
import sdk.com.Joyreach.util.codec.XipEncoder;

public final class SaleStatsReporter
{
	/**
	 * Set once and never replaced, so the context of the first caller is the only one kept.
	 */
	private static SaleStatsReporter instance = null;
	
	private NetConnection connection = null;
	
	private XipEncoder encoder = null;
	private XipDecoder decoder = null;
	
	private GetSaleStatisticsResp lastResponse = null;
	/**
	 * Static so the static helpers below can reach it; it stays null until the first getInstance
	 * call.
	 */
	private static Context context = null;
	
	private static PendingIntent alarmIntent = null;
	
	private SaleStatsReporter(final Context c)
	{
		context = c;
		
		encoder = CodecManager.getInstance().getEncoder();
		decoder = CodecManager.getInstance().getDecoder();
		
		initConnection();
	}
	
	public static SaleStatsReporter getInstance(Context c)
	{
		if (instance == null)
			instance = new SaleStatsReporter(c);
		
		return instance;
	}
	
	private void initConnection()
	{
		// Any failure is only logged and leaves connection null; getConnection tries again on each
		// call while it stays null.
		try {
			connection = StatsStore.getInstance(context).getConnection();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Sends the sale statistics; the handler gets what == 1 on success and 2 on failure.
	public final void sendSaleStats(final Transport transport, final Handler handler,
			StatsSaleInfo saleInfo)
	{
		// Created before the branch and final, so the response callback can set its what code and
		// send it.
		final Message message = new Message();
		if (saleInfo == null) 
		{
			// The handler gets no message when there is no sale info.
			transport.disconnect();
			return;
		}
		else
		{
			GetSaleStatisticsReq req = new GetSaleStatisticsReq();
			req.setTermInfo(DeviceInfo.getTerminalInfo(context));
			req.setMac(DeviceInfo.getMacAddress(context));
			req.setActiveTime(saleInfo.getActiveTime());
			
			NetResponse request = new ResponseImpl();
			
			try {
				// The request id comes from the request object, which lets the transport match the
				// reply to it.
				request.setUuid(req.getIdentification());
				request.setData(encoder.encode(req));
				
				transport.send(request, new ResponseCallback() {
					@Override
					public final void onResponse(NetResponse response) {
						// The transport is closed before decoding, so every reply path releases
						// it.
						transport.disconnect();
						
						try {
							if (response.getCode() == 0)
							{
								// Stored before its error code is checked, so getLastResponse also
								// returns server-side failures.
								lastResponse = (GetSaleStatisticsResp) decoder.decode(response.getData());
								if (lastResponse.getErrorCode() == 0)
								{
									message.what = 1;
								} 
								else
								{
									// A decoded reply with a nonzero error code, a nonzero
									// transport code and any decode exception all map to what ==
									// 2.
									message.what = 2;
								}
							}
							else
								message.what = 2;
							
							handler.sendMessage(message);
						} 
						catch (Exception e) 
						{
							e.printStackTrace();
							message.what = 2;
							handler.sendMessage(message);
						}
					}
				});
			}
			catch (Exception e)
			{
				// Encoding or send failures are reported the same way as a failed reply: the
				// transport is closed and what == 2 is sent.
				e.printStackTrace();
				transport.disconnect();
				message.what = 2;
				handler.sendMessage(message);
			}
		}
	}
	
	public final GetSaleStatisticsResp getLastResponse() {
		return lastResponse;
	}
	
	public final NetConnection getConnection(){
		if (connection == null)
		{
			initConnection();
		}
		
		return connection;
	}
	
	// Starts the sale check service one minute from now.
	public static void scheduleCheck()
	{
		Intent intent = new Intent(context, StatsSaleCheckService.class);
		// The fixed request code 1001 with FLAG_UPDATE_CURRENT makes repeated calls replace the
		// same pending intent rather than add new ones.
		alarmIntent = PendingIntent.getService(context, 1001, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.MINUTE, 1);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP fires at wall-clock time and wakes the device if it is asleep; the alarm
		// fires once and does not repeat.
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
	}
	
	public static StatsSaleInfo loadSaleInfo()
	{	
		StatsSaleInfo info = null;
		StatsStore.getInstance(context);
		String fpath = StatsStore.getStatsDir() + "/sale_stats_info";
		// Returns null without reading when external storage is not mounted.
		if (!PackageUtil.isExternalStorageMounted())
			return info;
		
		info = (StatsSaleInfo) FileUtils.readObjectFromFile(fpath);
		return info;
	}
	
	public static void saveSaleInfo(StatsSaleInfo info)
	{
		StatsStore.getInstance(context);
		String dir = StatsStore.getStatsDir();
		String fpath = StatsStore.getStatsDir() + "/sale_stats_info";
		File fdir = new File(dir);
		File file = new File(fpath);

		// Gives up silently when the stats directory is missing and cannot be created.
		if (!(fdir.exists()) && !(fdir.mkdirs()))
		{
			return;
		}
		
		if (!file.exists())
		{
			try {
				// If createNewFile throws, the code still goes on and tries to open the stream.
				if (!file.createNewFile())
				{
					return;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		FileOutputStream stream = null;
		try {
			// Opened with append false, so each save replaces the whole file with one serialized
			// object.
			stream = new FileOutputStream(fpath, false);
			ObjectOutputStream objStream = new ObjectOutputStream(stream);
			// A non-serializable info raises an IOException here, which is logged, and the file is
			// left as it was truncated.
			objStream.writeObject(info);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			FileUtils.close(stream);
		}
	}
	
	public static StatsSaleInfo loadFirstSaleInfo()
	{
		StatsSaleInfo info = null;
		// Returns the first stored entry, or null when the store is empty.
		ArrayList<StatsSaleInfo> infos = SaleInfoStore.getInstance(context).getAll();
		
		if (infos.size() != 0)
		{
			info = infos.get(0);
			return info;
		}
		else
			return info;
	}
	
	// Saves the first entry, or updates it keeping the stored IMSI.
	public static void storeSaleInfo(StatsSaleInfo info)
	{
		ArrayList<StatsSaleInfo> infos = SaleInfoStore.getInstance(context).getAll();
		if (infos.size() == 0)
		{
			SaleInfoStore.getInstance(context).save(info);
		}
		else
		{
			// The caller's object is changed in place: its IMSI is overwritten before the update.
			info.setIMSI(infos.get(0).getIMSI());
			SaleInfoStore.getInstance(context).update(info);
		}
	}
}
