/*
 * Shows and updates status-bar notifications for package downloads, driven by messages sent to one
 * DownloadHandler per download. The handler first forwards each message to any handler registered
 * for its package. It then turns message codes into showProgress calls: 1 for progress, 2 and 4 to
 * cancel, and 3 for completion, which either opens the installer or shows a tappable finished
 * notification. keyIds maps a package to its notification id while its download is active, and
 * handlers maps a package to its registered listener. Both are static, as is the Context saved by
 * the latest getInstance call, which every method uses.
 */
package sdk.com.Joyreach.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Random;

import sdk.com.Joyreach.AppResources;
import sdk.com.Joyreach.promotion.manager.PromotionManager;
import sdk.com.Joyreach.util.DeviceInfo;
import sdk.com.Joyreach.util.FileUtils;
import sdk.com.Joyreach.util.PackageUtil;

public final class DownloadNotifier{

	public static final class DownloadHandler extends Handler{
		private String title;
		private String apkPath;
		private String packageName;
		private String imageUrl;
		private int notifyId;
		private int iconRes;
		private int version;
		private int fileId;
		private int progress;
		/**
		 * Stays true until the first progress message shows the notification. Codes 2, 3 and 4 set
		 * it back, so a restarted download shows it again.
		 */
		private boolean started = true;
		private Intent intent;
		public DownloadHandler(String title,String apkPath,String packageName,String imageUrl,int notifyId,int iconRes,int fileId, int version,Intent intent){
			this.title = title;
			this.apkPath = apkPath;
			this.packageName = packageName;
			this.imageUrl = imageUrl;
			this.notifyId = notifyId;
			this.iconRes = iconRes;
			this.fileId = fileId;
			this.version = version;
			this.intent = intent;  
		}
		
		@Override
		public final void handleMessage(Message msg) {
			
			// Forwarding comes before local handling, so a registered handler also sees the ending
			// messages that then unregister it.
			if(handlers.containsKey(packageName)){
				handlers.get(packageName).dispatchMessage(msg);
			}
			// 下载结束（失败、成功、停止、取消）时移出推广的下载任务列表
			if (msg.what >= 2 && msg.what <= 5) {
				// Codes 2 to 5 end a download. Code 5 has no switch case, so this removal is all
				// it does.
				PromotionManager.getInstance(context).getDownloadTasks().remove(packageName);
			}
			switch (msg.what) {
			case 1:
				Bundle progBundle = (Bundle)msg.obj;
				String tickerText = "";
				// The first progress message adds the package to keyIds, which lets
				// registerHandler accept a handler. Only this call passes a ticker text; later
				// updates pass an empty one.
				if(started){
					keyIds.put(packageName, notifyId);
					tickerText = title+context.getString(AppResources.StringRes.jr_optimizing);
					started = false;
					getInstance(context).showProgress(notifyId, tickerText, title, iconRes,fileId, progress, null, imageUrl,intent,false);
				}
				
				// The float is cut to an int, progress only moves forward, and 100 is skipped. For
				// example, 42.7 becomes 42, a later 42.9 is ignored, and 100.0 is left for code 3.
				if(((int)progBundle.getFloat("download_handler_bundle_progress") > progress)&&((int)progBundle.getFloat("download_handler_bundle_progress") != 100)){
					progress = (int)progBundle.getFloat("download_handler_bundle_progress");
					getInstance(context).showProgress(notifyId, tickerText, title, iconRes,fileId, progress, null, imageUrl,intent,false);
				}
				
				break;
				
			case 2:
				handlers.remove(packageName);		
				keyIds.remove(packageName);
				started = true;
				// Progress -1 makes showProgress cancel the notification and drop the cached one.
				getInstance(context).showProgress(notifyId, null, null, iconRes,fileId, -1, null, imageUrl,null,false);
				break;

			case 3:
				handlers.remove(packageName);
				keyIds.remove(packageName);
				started = true;
				// If the top activity's class name ends in "launcher", the notification is
				// cancelled and the installer opens at once. Otherwise a finished notification is
				// shown with apkPath, and isComplete true applies the default sound, vibration and
				// lights.
				if(PackageUtil.getTopActivityClassName(context).toLowerCase().endsWith("launcher")){
					getInstance(context).showProgress(notifyId, null, null, iconRes,fileId, -1, null, imageUrl, null,false);
					PackageUtil.openApkInstaller(context, apkPath,packageName, version);
				}else{
					getInstance(context).showProgress(notifyId, title+context.getString(AppResources.StringRes.jr_download_finish), title, iconRes, fileId,100, apkPath,imageUrl, null,true);	
				}
				break;
				
			case 4:
				started = true;
				handlers.remove(packageName);
				keyIds.remove(packageName);
				getInstance(context).showProgress(notifyId, null, null, iconRes,fileId, -1, null,imageUrl, null,false);
				break;
			}
		}		
	}

	private static DownloadNotifier instance = null;
	private static Context context = null;
	/**
	 * Guards only idCounter in nextId.
	 */
	private byte[] lock = new byte[0];
	/**
	 * The first nextId call returns 90001.
	 */
	private int idCounter = 90000;
	/**
	 * Notifications are cached per id, so later updates change the existing RemoteViews instead of
	 * building a new notification.
	 */
	private HashMap<Integer,Notification> notifications = new HashMap<Integer,Notification>();
	private static HashMap<String, Integer> keyIds = new HashMap<String, Integer>();
	private static HashMap<String, Handler> handlers = new HashMap<String, Handler>();
	/**
	 * generates a new notification id for this session.
	 */
	public final int nextId() {
		int id;
		synchronized (lock) {
			if (idCounter == Long.MAX_VALUE) {
				idCounter = 90000;
			} else {
				idCounter++;
			}
			// The id is read inside the lock, so two concurrent callers never get the same value.
			id = idCounter;
		}
		return id;
	}
	
	private DownloadNotifier(){
		
	}
	/**
	 * Every call replaces the shared static context, even when the instance already exists.
	 */
	public static DownloadNotifier getInstance(Context ctx) {
		context = ctx;
		if(instance == null){
			instance = new DownloadNotifier();
		}
		return instance;
	}
	/**
	 * A negative progress cancels the notification and forgets it. Otherwise the notification is
	 * built on the first call for notifyId, then its progress bar, alert defaults and click intent
	 * are updated and it is posted again.
	 */
	public final void showProgress(final int notifyId, final String tickerText, 
			final String title,final int iconRes, final int fileId,final int progress,final String apkPath,final String imgUrl, 
			final Intent intent,boolean isComplete) {
			NotificationManager notifyManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			if(progress<0){
				notifyManager.cancel(notifyId);
				notifications.remove(notifyId);
			}else{
				Notification notification = notifications.get(notifyId);
				Bitmap imgBitmap = null;
				if(notification == null){
					int[] icons = {AppResources.DrawableRes.jr_prom_notify_icon_1,
							AppResources.DrawableRes.jr_prom_notify_icon_2,
							AppResources.DrawableRes.jr_prom_notify_icon_3};
					Random random = new Random();
					// One of three icons is picked at random when the notification is created and
					// kept for its lifetime.
					int icon = icons[random.nextInt(3)];
					notification = new Notification(icon, tickerText, System.currentTimeMillis());
					
					RemoteViews contentView = new RemoteViews(context.getPackageName(), AppResources.LayoutRes.jr_download_notify_layout); 
					contentView.setTextViewText(AppResources.IdRes.jr_tv_notify_title, title);
					notification.contentView = contentView;
					notification.flags |= Notification.FLAG_ONGOING_EVENT;
					
					// The image is cached on disk under fileId and is downloaded only when
					// decoding the cached file fails. If both fail, iconRes is used.
					if(!TextUtils.isEmpty(imgUrl)){
						File dir = new File("/sdcard/.sdk.com.joyreach/prom/ads");
						if(!dir.exists()){
							dir.mkdirs();
						}
						File imageFile = new File(dir, fileId+"");
						imgBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
						if(imgBitmap == null){
							try{
								FileUtils.copyStream(new URL(imgUrl).openStream(), new FileOutputStream(imageFile));
								imgBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
							}catch(Exception e){
								imgBitmap = null;
								e.printStackTrace();
							}
						}
					}
					
					if(imgBitmap == null){
						notification.contentView.setImageViewResource(AppResources.IdRes.jr_iv_notify_icon, iconRes);
					}else{
						notification.contentView.setImageViewBitmap(AppResources.IdRes.jr_iv_notify_icon, imgBitmap);
					}

					notifications.put(notifyId, notification);
				}
				
				// defaults is reset on every update, so only the completion update alerts the
				// user.
				if(isComplete){
					notification.defaults = Notification.DEFAULT_ALL;
				}else{
					notification.defaults = 0;
				}
				notification.contentView.setProgressBar(AppResources.IdRes.jr_pb_download, 100, progress, false);
				
				Intent i = null;
				if(intent==null){
					i = new Intent();
				}else{
					i = intent;
				}
					PendingIntent contentIntent = null;
					// Progress from 1 to 99, or an empty apkPath, opens the given intent. Progress
					// 0 or 100 with a path instead opens the package installer for apkPath. In
					// that case the flags are replaced with auto-cancel, which drops the ongoing
					// flag, the progress bar is hidden and the message view is shown.
					if((progress > 0 && progress < 100)||TextUtils.isEmpty(apkPath)){
						// Using notifyId as the request code keeps the PendingIntents of different
						// notifications apart.
						contentIntent = PendingIntent.getActivity(context, notifyId, i, 0);
					}else{
						notification.flags = Notification.FLAG_AUTO_CANCEL|Notification.FLAG_ONLY_ALERT_ONCE;
						Intent apkIntent = new Intent(Intent.ACTION_VIEW);
						apkIntent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
						apkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						contentIntent = PendingIntent.getActivity(context, notifyId, apkIntent, 0);
						notification.contentIntent = contentIntent;
						notification.contentView.setViewVisibility(AppResources.IdRes.jr_rl_download_notify_pb, View.GONE);
						notification.contentView.setViewVisibility(AppResources.IdRes.jr_tv_notify_msg, View.VISIBLE);
						
					}
					notification.contentIntent = contentIntent;
				notifyManager.notify(notifyId, notification);
			}
	}
	
	/**
	 * Built from the package name and the channel id read through the last stored context, so
	 * getInstance must have run first.
	 */
	public static String getApkDir(String packageName){
		return "/sdcard/.sdk.com.joyreach/"+packageName+"/"+DeviceInfo.getChannelId(context)+"/apks";
	}
	public static String getResDir(String packageName){
		return "/sdcard/.sdk.com.joyreach/"+packageName+"/"+DeviceInfo.getChannelId(context)+"/res";
	}
	
	// only registers a handler for a package with an active download and no handler yet
	public static void registerHandler(String packageName, Handler handler){
		// keyIds gains the package only on its first progress message, so a registration made
		// before then is dropped, not queued.
		if(!keyIds.containsKey(packageName)) return;
		if(handlers.containsKey(packageName)){
			return;
		}
		handlers.put(packageName, handler);
	}
	
	/**
	 * Returns the live map, so a caller's changes alter which downloads count as active.
	 */
	public static HashMap<String, Integer> getKeyIds(){
		return keyIds;
	}
	
	public final void cancelStale( ) {
		NotificationManager notifyManager = (NotificationManager) context
		.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels each cached notification whose id belongs to no active download in keyIds.
		for(Integer id : notifications.keySet()){
			if(!keyIds.containsValue(id)){
				notifyManager.cancel(id);
			}
		}
	}
}
