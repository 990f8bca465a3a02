/*
 * Uploads app usage session records and maintains their open or closed state in StatsDatabase. The
 * constructor captures the app id, package name and version once, along with the codec and the
 * stats server connection. uploadAppStats encodes a list of AppStats with device details and the
 * saved timestamp, sends it over a caller-supplied Transport, and reports to a Handler with what 1
 * on success, after keeping the decoded reply for getResponse, or what 2 on failure. The static
 * helpers schedule the submit and check services with AlarmManager and close, select or delete
 * database records. They all use the static context set by the constructor, so getInstance must be
 * called before any of them.
 */
package sdk.com.Joyreach.statistics.app.upload;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import edu.weltedor.cap.statistics.app.bto.AppStats;
import edu.weltedor.cap.statistics.app.bto.xip.GetAppLogReq;
import edu.weltedor.cap.statistics.app.bto.xip.GetAppLogResp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import sdk.com.Joyreach.net.NetConnection;
import sdk.com.Joyreach.net.NetResponse;
import sdk.com.Joyreach.net.ResponseImpl;
import sdk.com.Joyreach.net.Transport;
import sdk.com.Joyreach.net.callback.ResponseCallback;
import sdk.com.Joyreach.statistics.app.cache.StatsDatabase;
import sdk.com.Joyreach.statistics.app.service.StatsAppCheckService;
import sdk.com.Joyreach.statistics.app.service.StatsAppSubmitService;
import sdk.com.Joyreach.statistics.settings.StatsFlags;
import sdk.com.Joyreach.statistics.settings.StatsStore;
import sdk.com.Joyreach.util.CodecManager;
import sdk.com.Joyreach.util.DeviceInfo;
import sdk.com.Joyreach.util.PackageUtil;
import sdk.com.Joyreach.util.codec.XipDecoder;
import sdk.com.Joyreach.util.codec.XipEncoder;

/**
 * <p>
 * 应用统计管理实现类
 * </p>
 * 
 */
public final class AppStatsManager {
	
	private static AppStatsManager instance = null;
	/**
	 * Shared by every static method; it stays null until the first getInstance call.
	 */
	private static Context context = null;
	
	/**
	 * 统计上报服务器的连接地址
	 */
	private NetConnection connection = null;
	
	private static PendingIntent submitIntent = null;
	private static PendingIntent checkIntent = null;

	/**
	 * XIP客户端编码器
	 */
	private XipEncoder encoder = null;
	
	/**
	 * XIP客户端解码器
	 */
	private XipDecoder decoder = null;
	
	 /**
     * XIP报文
     */
    private GetAppLogResp response = null;
    
    /**
     * Captured once in the constructor and served by the static getters.
     */
    private static String appId = null;
    private static String packageName = null;
    private static String versionName = null;
    private static String uploadTimeStamp = null;

	/**
	 * 私有构造方法 初始化数据
	 */
	private AppStatsManager(Context context) {
		AppStatsManager.context = context;
		// 上报的应用标识、包名与版本
		appId = DeviceInfo.getAppId(context);
		packageName = context.getPackageName();
		try {
			versionName = PackageUtil.getVersionName(context);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		this.encoder = CodecManager.getInstance().getEncoder();
		this.decoder = CodecManager.getInstance().getDecoder();
		initConnection();
	}

	/**
	 * 静态构造方法
	 * 
	 * @param context 上下文
	 * @return 应用统计管理器
	 */
	public static AppStatsManager getInstance(Context context) {
		// Not synchronized; after the first call the context argument is ignored.
		if (instance == null) {
			instance = new AppStatsManager(context);
		}

		return instance;
	}
	
	/**
	 * <p>
	 * 取得统计服务器的连接地址
	 * </p>
	 */
	private void initConnection() {
		try {
			connection = StatsStore.getInstance(context).getConnection();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * <p>
	 * 上报应用程序统计方法
	 * </p>
	 */
	public final void uploadAppStats(final Transport transport, final Handler handler, final ArrayList<AppStats> appStatsList) {
		// One Message is reused for whichever outcome occurs; what 1 means the reply was decoded,
		// what 2 means failure.
		final Message message = new Message();
		
		// An empty or null list only closes the transport; the handler receives no message in this
		// case.
		if (appStatsList == null || appStatsList.size() == 0) { 
			transport.disconnect();
			return;
		}

		// 初始化请求报文
		GetAppLogReq req = new GetAppLogReq();		
		req.setTermInfo(DeviceInfo.getTerminalInfo(context));// 设置终端设备信息	
		req.setMac(DeviceInfo.getMacAddress(context));// 设置mac地址
		req.setAppStatsList(appStatsList);
		
		// 获取保存的上报时间戳
		StatsStore settingsStore = StatsStore.getInstance(context);
		uploadTimeStamp = settingsStore.readTimeStamp("appstats_time_stamp");

		req.setUploadTime(uploadTimeStamp);
		
		NetResponse request = new ResponseImpl();

		try {
			
			request.setUuid(req.getIdentification());

			request.setData(encoder.encode(req));

			transport.send(request, new ResponseCallback() {

				@Override
				public void onResponse(NetResponse response) {
					transport.disconnect();

					try {
						if (response.getCode() == 0) {// 上报成功时，解析返回的报文
							// The reply is stored before the handler is messaged, so the handler
							// can read it through getResponse.
							AppStatsManager.this.response = (GetAppLogResp) AppStatsManager.this.decoder.decode(response.getData());
							message.what = 1;							
						} else {// 否则通知上报失败
							// A non-zero response code, or a decode error caught below, is
							// reported as what 2.
							message.what = 2;	
						}
						handler.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
						
						message.what = 2;	
						handler.sendMessage(message);
					}
				}
			});

		} catch (Exception e) {
			// Reached when encoding or sending throws; the transport is closed and failure is
			// reported at once.
			e.printStackTrace();

			transport.disconnect();
			
			message.what = 2;
			handler.sendMessage(message);
		}
	}
	
	/**
	 * <p>
	 * 获得上报应答获得
	 * </p>
	 * @return GetAppLogResp
	 */
	public final GetAppLogResp getResponse() {
		return response;
	}
	
	/**
	 * <p>
	 * 获得通道连接
	 * </p>
	 * @return NetConnection
	 */
	public final NetConnection getConnection() {
		// Retries the lookup when the constructor's attempt failed or left the connection null.
		if (connection == null) {
			initConnection();
		}
		return connection;
	}
	
	/**
	 * <p>
	 * 初始化闹钟
	 * </p>
	 */
	public static void scheduleAlarm() {
		
		 //Initialize Intent		 
         Intent intent = new Intent(context, StatsAppSubmitService.class);
		
		// With a fixed request code and FLAG_UPDATE_CURRENT, calling this again replaces the
		// earlier alarm instead of adding a second one.
		submitIntent = PendingIntent.getService(context, 1011, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Calendar calendar = Calendar.getInstance();
		
	    calendar.setTimeInMillis(System.currentTimeMillis());
		// The first submission fires one minute from now, then every eight hours.
		calendar.add(Calendar.MINUTE, 1);
		
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);	
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_HOUR*8, submitIntent);			
		// 会话检查服务每2分钟一次（它每次给运行时间加120000毫秒），应用退到后台时由cancelAlarm取消
		checkIntent = PendingIntent.getService(context, 1012, new Intent(context, StatsAppCheckService.class), PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 120000L, checkIntent);
	}
	
	/**
	 * <p>
	 * 取消闹钟
	 * </p>
	 */
	public static void cancelAlarm() {
		
		
		// Only the check alarm is cancelled; the submit alarm keeps repeating. The check is
		// skipped if scheduleAlarm was never called.
		if (checkIntent != null) {
			
			AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);	
			alarmManager.cancel(checkIntent);
		}
	}
	
	
	/**
	 * <p>
	 * 关闭某一条统计记录
	 * </p>
	 */
	public static void closeStats(String log) {
		// StatsFlags.startTime is the key of the current session's row; null means there is no
		// session to close.
		if (StatsFlags.startTime != null){

			AppStats appStats = new AppStats();
			appStats.setStartTime(StatsFlags.startTime);

			AppStats appStatsFind = StatsDatabase.getInstance(context).findStats(appStats);

			if (appStatsFind != null) {					
				// 取得当前的时间
				SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	
				long runTime = System.currentTimeMillis();				
				Date timeEnd = new Date(System.currentTimeMillis());	

				// 计算运行时间
				try {
					// Run time is now minus the parsed start time, for example a start 300000 ms
					// ago gives 300000; if parsing fails, the stored run time is kept and the
					// record is still closed.
					Date date = f.parse(StatsFlags.startTime);
					runTime = runTime - date.getTime();
					appStatsFind.setRunTime(runTime);			
				} catch (ParseException e) {							
					e.printStackTrace();
				}

				//更新缓存记录
				appStatsFind.setEndTime(f.format(timeEnd));
				appStatsFind.setCloseStatus(2);
				appStatsFind.setLog(log);		

				StatsDatabase.getInstance(context).updateStats(appStatsFind);
			}
		}
	}
	
	/**
	 * <p>
	 * 关闭全部的统计记录
	 * </p>
	 */
	public static void closeAllStats() {		
		ArrayList<AppStats> appStatsList = StatsDatabase.getInstance(context).getUnclosedStats();
		
		if (appStatsList.size() != 0) {
			for (int i=0; i<appStatsList.size(); i++){	
				// Only the status changes; end time and run time keep their stored values.
				appStatsList.get(i).setCloseStatus(2);

				//更新缓存记录
				StatsDatabase.getInstance(context).updateStats(appStatsList.get(i));				
			}					
		}					
	}
	
	/**
	 * <p>
	 * 获得时间过期的统计记录
	 * </p>
	 */
	public static ArrayList<AppStats> getStaleStats() {
		
		ArrayList<AppStats> appStatsList = StatsDatabase.getInstance(context).getAllStats();
		
		// Returns every record except open ones that still look live; an open record is stale once
		// start plus recorded run time plus 120000 ms is before now, e.g. run time 240000 and now
		// 400000 ms after start gives 360000 < 400000, so it is closed and kept.
		for (int i=0; i<appStatsList.size(); i++){	
			AppStats elementAppStats = appStatsList.get(i);

			if (elementAppStats.getCloseStatus() == 0) {

				// 取得当前的时间
				SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");						

				try {
					Date date = f.parse(elementAppStats.getStartTime());

					if ((date.getTime()+elementAppStats.getRunTime()+120000L) < System.currentTimeMillis()) {
						//更新缓存记录
						appStatsList.get(i).setCloseStatus(2);
						StatsDatabase.getInstance(context).updateStats(appStatsList.get(i));
					} else {
						// Removing shifts the next element into index i, so i is stepped back to
						// avoid skipping it.
						appStatsList.remove(i);
						i--;							
					}
				} catch (ParseException e) {							
					// A record whose start time does not parse stays in the list with its status
					// unchanged.
					e.printStackTrace();
				}
			} 
		}		

		return appStatsList;	
	}
	
	/**
	 * <p>
	 * 删除已上报的统计记录
	 * </p>
	 */
	public static boolean deleteStats(ArrayList<AppStats> appStatsList) {
		
		return StatsDatabase.getInstance(context).deleteStats(appStatsList);
	}
	
	/**
	 * <p>
	 * 获取应用标识
	 * </p>
	 */
	public static String getAppId() {
		
		return appId;
	}
	
	/**
	 * <p>
	 * 获取包名
	 * </p>
	 */
	public static String getPackageName() {
		
		return packageName;
	}
	
	/**
	 * <p>
	 * 获取版本名
	 * </p>
	 */
	public static String getVersionName() {
		
		return versionName;
	}
	
	/**
	 * <p>
	 * 获取会话检查的闹铃
	 * </p>
	 */
	public static PendingIntent getCheckIntent() {
		
		return checkIntent;
	}
	
	/**
	 * <p>
	 * 判断当前应用程序处于前台
	 * </p>
	 */
	public static boolean isAppInForeground(){
		
        boolean isAppRunning = false;     
        
        // True only when one of at most eight running tasks has a base activity with the same
        // class name as the stored context.
        String activityName = context.getClass().getName();
        
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(8);
        
        for (ActivityManager.RunningTaskInfo task : taskInfo) {
            if (activityName.equals(task.baseActivity.getClassName())) {
                isAppRunning = true;
                break;
            }
        }
        
        return isAppRunning;
	}
}
