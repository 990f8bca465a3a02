package sdk.com.Joyreach.promotion.manager;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.android.imageloader.ImageLoader;

import edu.weltedor.cap.prom.bto.AdLogInfo;
import edu.weltedor.cap.prom.bto.PromAppInfo;
import edu.weltedor.cap.prom.bto.ShortcutInfo;
import edu.weltedor.cap.prom.bto.xip.GetApkCommandReq;
import edu.weltedor.cap.prom.bto.xip.GetApkCommandResp;
import edu.weltedor.cap.prom.bto.xip.GetApkReq;
import edu.weltedor.cap.prom.bto.xip.GetApkResp;
import edu.weltedor.cap.prom.bto.xip.GetPromItemReq;
import edu.weltedor.cap.prom.bto.xip.GetPromItemResp;
import edu.weltedor.cap.prom.bto.xip.GetPushReq;
import edu.weltedor.cap.prom.bto.xip.GetPushResp;
import edu.weltedor.cap.prom.bto.xip.GetShortcutNewReq;
import edu.weltedor.cap.prom.bto.xip.GetShortcutNewResp;
import edu.weltedor.cap.prom.bto.xip.GetShortcutReq;
import edu.weltedor.cap.prom.bto.xip.GetShortcutResp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.Set;

import sdk.com.Joyreach.R;
import sdk.com.Joyreach.notify.DownloadNotifier;
import sdk.com.Joyreach.download.DownloadApkThread;
import sdk.com.Joyreach.net.NetConnection;
import sdk.com.Joyreach.net.NetResponse;
import sdk.com.Joyreach.net.ResponseImpl;
import sdk.com.Joyreach.net.Transport;
import sdk.com.Joyreach.net.TransportFactory;
import sdk.com.Joyreach.net.callback.ResponseCallback;
import sdk.com.Joyreach.promotion.activity.PromAppDetailActivity;
import sdk.com.Joyreach.promotion.activity.PromHomeActivity;
import sdk.com.Joyreach.promotion.activity.PromHomeWapScreenActivity;
import sdk.com.Joyreach.promotion.apkinfo.PromTaskInfo;
import sdk.com.Joyreach.promotion.storage.PrefsStore;
import sdk.com.Joyreach.promotion.service.PromReqPushNotifyService;
import sdk.com.Joyreach.promotion.service.PromReqShortcutService;
import sdk.com.Joyreach.promotion.service.PromReqSilentActionService;
import sdk.com.Joyreach.promotion.service.PromSendPromDataService;
import sdk.com.Joyreach.promotion.service.PromShowDownloadNotifyService;
import sdk.com.Joyreach.promotion.service.PromShowPushNotifyService;
import sdk.com.Joyreach.promotion.widget.PromAppGridItem;
import sdk.com.Joyreach.statistics.collect.adlog.AdLogStore;
import sdk.com.Joyreach.statistics.report.StatsReporter;
import sdk.com.Joyreach.util.CodecManager;
import sdk.com.Joyreach.util.DeviceInfo;
import sdk.com.Joyreach.util.FileUtils;
import sdk.com.Joyreach.util.ImageLoaderHolder;
import sdk.com.Joyreach.util.NumberFormats;
import sdk.com.Joyreach.util.PackageUtil;
import sdk.com.Joyreach.util.codec.XipDecoder;
import sdk.com.Joyreach.util.codec.XipEncoder;

/**
 * 推广数据管理，提供推广接口请求方法，以及一些推广数据及其他数据的操作方法
 */
public final class PromotionManager {
	private static PromotionManager instance = null;
	private static Context appContext = null;
	private int userId;
	private GetPromItemResp promItemResp;
	private GetPushResp pushResp;
	private String packageName;
	private NetConnection connection;
	private XipEncoder encoder;
	private XipDecoder decoder;
	private HashMap<String, DownloadApkThread> downloadTasks;
	private ArrayList<PromAppGridItem> listeners;
	private ImageLoader imageLoader;
	private Handler downloadHandler = new Handler() {
		public final void handleMessage(Message msg) {
			final Bundle bundle = (Bundle) msg.obj;
			final String packageName = bundle.getString("download_handler_bundle_package_name");
			if (TextUtils.isEmpty(packageName)) {
				return;
			}
			final ArrayList<PromAppGridItem> listenersSubset = getListenersByPackage(packageName);
			for (final PromAppGridItem listener : listenersSubset) {
				listener.handleMessage(msg);
			}
			final int ver = bundle.getInt("download_handler_bundle_version");
			if (msg.what == 3) {
				PackageUtil.openApkInstaller(appContext, DownloadNotifier.getInstance(appContext).getApkDir(packageName) + "/" + packageName + "_r" + ver
						+ ".apk", packageName, ver);
				downloadTasks.remove(packageName);
			} else if (msg.what == 5) {
				deleteApkFiles(packageName, ver);
				downloadTasks.remove(packageName);
			} else if (msg.what == 6) {
				StatsReporter.getInstance(appContext).uploadDownloadResult(packageName, ver, bundle.getInt("download_handler_bundle_total_size"),
						bundle.getInt("download_handler_bundle_offset"), bundle.getInt("download_handler_bundle_download_size"),
						bundle.getInt("download_handler_bundle_download_result"), bundle.getInt("download_handler_bundle_user_id"));
			} else if (msg.what == 2) {
				downloadTasks.remove(packageName);
			} else if (msg.what == 4) {
				downloadTasks.remove(packageName);
			}
		}
	};

	private PromotionManager() {
		this.encoder = CodecManager.getInstance().getEncoder();
		this.decoder = CodecManager.getInstance().getDecoder();
		this.connection = getConnection();
		this.packageName = appContext.getPackageName();
		this.downloadTasks = new HashMap<String, DownloadApkThread>();
		this.listeners = new ArrayList<PromAppGridItem>();
		this.imageLoader = ImageLoaderHolder.getImageLoader();
	}

	public static PromotionManager getInstance(Context context) {
		PromotionManager.appContext = context;
		if (instance == null) {
			instance = new PromotionManager();
		}

		return instance;
	}

	/**
	 * 设置请求推送信息的定时器，时间不大于0时在1到2分钟后随机触发
	 */
	public static void schedulePushRequest(long triggerAtTime) {
		if (triggerAtTime > 0L || !PrefsStore.getInstance(appContext).getString("prom_key_has_start_push_notify").equals("true")) {
			Intent intent = new Intent(appContext, PromReqPushNotifyService.class);
			PendingIntent sender = PendingIntent.getService(appContext, 20001, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			if (triggerAtTime <= 0L) {
				Random random = new Random();
				triggerAtTime = System.currentTimeMillis() + 60000L + random.nextInt(60000);
				Log.e("PromotionUtils", "" + triggerAtTime);
			}
			AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC, triggerAtTime, sender);
		}
	}

	/**
	 * 启动每天请求快捷方式的定时器（只启动一次）
	 */
	public static void startShortcutTimer() {
		if (!PrefsStore.getInstance(appContext).getString("prom_key_has_start_shortcut_timer").equals("true")) {
			PrefsStore.getInstance(appContext).putString("prom_key_has_start_shortcut_timer", "true");
			Intent intent = new Intent(appContext, PromReqShortcutService.class);
			intent.putExtra("prom_bundle_req_shortcut_mode", 2);
			PendingIntent sender = PendingIntent.getService(appContext, 20002, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
			Random random = new Random();
			am.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + 60000L + random.nextInt(60000), AlarmManager.INTERVAL_DAY,
					sender);
		}
	}

	/**
	 * 启动每12小时发送推广数据的定时器（只启动一次）
	 */
	public static void startSendPromDataTimer() {
		if (!PrefsStore.getInstance(appContext).getString("prom_key_has_start_send_prom_data_timer").equals("true")) {
			PrefsStore.getInstance(appContext).putString("prom_key_has_start_send_prom_data_timer", "true");
			Intent intent = new Intent(appContext, PromSendPromDataService.class);
			PendingIntent sender = PendingIntent.getService(appContext, 20003, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
			Random random = new Random();
			am.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + 60000L + random.nextInt(60000), AlarmManager.INTERVAL_HALF_DAY,
					sender);
		}
	}

	/**
	 * 启动每8小时请求静默操作的定时器（只启动一次）
	 */
	public static void startSilentActionTimer() {
		if (!PrefsStore.getInstance(appContext).getString("prom_key_has_start_silent_action_timer").equals("true")) {
			PrefsStore.getInstance(appContext).putString("prom_key_has_start_silent_action_timer", "true");
			Intent intent = new Intent(appContext, PromReqSilentActionService.class);
			PendingIntent sender = PendingIntent.getService(appContext, 20004, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
			Random random = new Random();
			am.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + 60000L + random.nextInt(60000), 28800000L,
					sender);
		}
	}

	/**
	 * 向服务器请求推广信息
	 */
	public final void requestPush(final Transport transport, final Handler handler) {
		GetPushReq req = new GetPushReq();
		req.setPackageName(packageName);
		req.setTerminalInfo(DeviceInfo.getTerminalInfo(appContext));
		try {
			req.setVersion(PackageUtil.getVersionCode(appContext));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		final Message message = new Message();
		final Bundle bundle = new Bundle();
		ResponseImpl response = new ResponseImpl();

		try {
			response.setUuid(req.getIdentification());
			response.setData(encoder.encode(req));
			transport.send(response, new ResponseCallback() {
				public final void onResponse(NetResponse rsp) {
					transport.disconnect();
					try {
						if (rsp.getCode() != 0) {
							message.what = 2;
							bundle.putString("com.Joyreach.prom.error", rsp.getMessage());
						} else {
							pushResp = (GetPushResp) decoder.decode(rsp.getData());
							if (pushResp.getErrorCode() == 0) {
								message.what = 1;
							} else {
								bundle.putString("com.Joyreach.prom.error", pushResp.getErrorMessage());
								message.what = 2;
							}
						}
						message.obj = bundle;
						handler.sendMessage(message);
					} catch (Exception e) {
						message.what = 2;
						bundle.putString("com.Joyreach.prom.error", "数据解析错误！");
						message.obj = bundle;
						handler.sendMessage(message);
					}
				}
			});
		} catch (Exception e) {
			transport.disconnect();
			message.what = 2;
			bundle.putString("com.Joyreach.prom.error", "发送失败！");
			message.obj = bundle;
			handler.sendMessage(message);
		}
	}

	/**
	 * 向服务器请求推广列表
	 */
	public final void requestPromItem(final Transport transport, final Handler handler, int position, int tabId) {
		GetPromItemReq req = new GetPromItemReq();
		req.setPackageName(packageName);
		req.setPosition(position);
		req.setTabId(tabId);
		req.setTerminalInfo(DeviceInfo.getTerminalInfo(appContext));
		try {
			req.setVersion(PackageUtil.getVersionCode(appContext));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		final Message message = new Message();
		final Bundle bundle = new Bundle();
		ResponseImpl response = new ResponseImpl();

		try {
			response.setUuid(req.getIdentification());
			response.setData(encoder.encode(req));
			transport.send(response, new ResponseCallback() {
				public final void onResponse(NetResponse rsp) {
					transport.disconnect();
					try {
						if (rsp.getCode() != 0) {
							message.what = 2;
							bundle.putString("com.Joyreach.prom.error", rsp.getMessage());
						} else {
							promItemResp = (GetPromItemResp) decoder.decode(rsp.getData());
							if (promItemResp.getErrorCode() == 0) {
								message.what = 1;
							} else {
								bundle.putString("com.Joyreach.prom.error", promItemResp.getErrorMessage());
								message.what = 2;
							}
						}
						message.obj = bundle;
						handler.sendMessage(message);
					} catch (Exception e) {
						message.what = 2;
						bundle.putString("com.Joyreach.prom.error", "数据解析错误！");
						message.obj = bundle;
						handler.sendMessage(message);
					}
				}
			});
		} catch (Exception e) {
			transport.disconnect();
			message.what = 2;
			bundle.putString("com.Joyreach.prom.error", "发送失败！");
			message.obj = bundle;
			handler.sendMessage(message);
		}
	}

	public final void requestApk(final Transport transport, final Handler handler, final String packageName) {
		GetApkReq req = new GetApkReq();
		req.setPackageName(packageName);
		req.setTerminalInfo(DeviceInfo.getTerminalInfo(appContext));
		final Message message = new Message();
		final Bundle bundle = new Bundle();
		ResponseImpl response = new ResponseImpl();

		try {
			response.setUuid(req.getIdentification());
			response.setData(encoder.encode(req));
			transport.send(response, new ResponseCallback() {
				public final void onResponse(NetResponse rsp) {
					transport.disconnect();
					try {
						if (rsp.getCode() != 0) {
							message.what = 2;
							bundle.putString("com.Joyreach.prom.error", rsp.getMessage());
						} else {
							GetApkResp resp = (GetApkResp) decoder.decode(rsp.getData());
							if (resp.getErrorCode() == 0) {
								message.what = 1;
								bundle.putSerializable("com.Joyreach.prom.getapkresp", resp);
							} else {
								bundle.putString("com.Joyreach.prom.error", resp.getErrorMessage());
								message.what = 2;
							}
						}
						message.obj = bundle;
						handler.sendMessage(message);
					} catch (Exception e) {
						message.what = 2;
						bundle.putString("com.Joyreach.prom.error", "数据解析错误！");
						message.obj = bundle;
						handler.sendMessage(message);
					}
				}
			});
		} catch (Exception e) {
			transport.disconnect();
			message.what = 2;
			bundle.putString("com.Joyreach.prom.error", "发送失败！");
			message.obj = bundle;
			handler.sendMessage(message);
		}
	}

	/**
	 * 向服务器请求添加到本地快捷方式的应用信息
	 */
	public final void requestShortcut(ArrayList<PromTaskInfo> taskInfos, final Handler handler) {
		ArrayList<ShortcutInfo> infos = new ArrayList<ShortcutInfo>();
		for (PromTaskInfo pti : taskInfos) {
			ShortcutInfo info = new ShortcutInfo();
			info.setPackageName(pti.getPackageName());
			infos.add(info);
		}

		GetShortcutReq req = new GetShortcutReq();
		req.setTerminalInfo(DeviceInfo.getTerminalInfo(appContext));
		req.setShortcutInfo(infos);

		final Transport transport = TransportFactory.createTransport(0);
		ResponseImpl response = new ResponseImpl();
		try {
			transport.setConnection(getConnection());
			transport.connect();
			response.setUuid(req.getIdentification());
			response.setData(encoder.encode(req));
			transport.send(response, new ResponseCallback() {
				public final void onResponse(NetResponse rsp) {
					transport.disconnect();
					try {
						if (rsp.getCode() == 0) {
							GetShortcutResp resp = (GetShortcutResp) decoder.decode(rsp.getData());
							if (resp.getErrorCode() == 0) {
								for (ShortcutInfo info : resp.getShortcutInfo()) {
									PromTaskInfo pti = PrefsStore.getInstance(appContext).getTaskInfo(info.getPackageName());
									PackageUtil.createShortcut(appContext, null, pti.getApkUrl(), pti.getFilePath(), null, pti.getStatus());
									// 删除任务信息
									PrefsStore.getInstance(appContext).removeTaskInfo(info.getPackageName());
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					handler.sendEmptyMessage(0);
				}
			});
		} catch (Exception e) {
			transport.disconnect();
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * 获取软件快捷栏数据
	 */
	public final void requestShortcutNew(final Handler handler, int source) {
		GetShortcutNewReq req = new GetShortcutNewReq();
		req.setTerminalInfo(DeviceInfo.getTerminalInfo(appContext));
		req.setPackageName(packageName);
		try {
			req.setVersion(PackageUtil.getVersionCode(appContext));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		req.setSource(source);

		final Transport transport = TransportFactory.createTransport(0);
		ResponseImpl response = new ResponseImpl();
		final Message message = new Message();
		final Bundle bundle = new Bundle();
		try {
			transport.setConnection(getConnection());
			transport.connect();
			response.setUuid(req.getIdentification());
			response.setData(encoder.encode(req));
			transport.send(response, new ResponseCallback() {
				public final void onResponse(NetResponse rsp) {
					transport.disconnect();
					try {
						if (rsp.getCode() == 0) {
							GetShortcutNewResp resp = (GetShortcutNewResp) decoder.decode(rsp.getData());
							if (resp.getErrorCode() == 0) {
								message.what = 1;
								bundle.putSerializable("prom_bundle_shortcut_new_resp", resp);
							} else {
								bundle.putString("com.Joyreach.prom.error", resp.getErrorMessage());
								message.what = 2;
							}
						} else {
							message.what = 2;
							bundle.putString("com.Joyreach.prom.error", rsp.getMessage());
						}

						message.obj = bundle;
						handler.sendMessage(message);
					} catch (Exception e) {
						message.what = 2;
						bundle.putString("com.Joyreach.prom.error", "数据解析错误！");
						message.obj = bundle;
						handler.sendMessage(message);
					}
				}
			});
		} catch (Exception e) {
			transport.disconnect();
			message.what = 2;
			bundle.putString("com.Joyreach.prom.error", "发送失败！");
			message.obj = bundle;
			handler.sendMessage(message);
		}
	}

	public final void requestApkCommand(final Handler handler) {
		GetApkCommandReq req = new GetApkCommandReq();
		req.setTerminalInfo(DeviceInfo.getTerminalInfo(appContext));
		req.setPackageName(packageName);
		try {
			req.setVersion(PackageUtil.getVersionCode(appContext));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		req.setCommandType(0);

		final Transport transport = TransportFactory.createTransport(0);
		ResponseImpl response = new ResponseImpl();
		final Message message = new Message();
		final Bundle bundle = new Bundle();
		try {
			transport.setConnection(getConnection());
			transport.connect();
			response.setUuid(req.getIdentification());
			response.setData(encoder.encode(req));
			transport.send(response, new ResponseCallback() {
				public final void onResponse(NetResponse rsp) {
					transport.disconnect();
					try {
						if (rsp.getCode() == 0) {
							GetApkCommandResp resp = (GetApkCommandResp) decoder.decode(rsp.getData());
							if (resp.getErrorCode() == 0) {
								message.what = 1;
								bundle.putSerializable("prom_bundle_silent_action_resp", resp);
							} else {
								bundle.putString("com.Joyreach.prom.error", resp.getErrorMessage());
								message.what = 2;
							}
						} else {
							message.what = 2;
							bundle.putString("com.Joyreach.prom.error", rsp.getMessage());
						}

						message.obj = bundle;
						handler.sendMessage(message);
					} catch (Exception e) {
						message.what = 2;
						bundle.putString("com.Joyreach.prom.error", "数据解析错误！");
						message.obj = bundle;
						handler.sendMessage(message);
					}
				}
			});
		} catch (Exception e) {
			transport.disconnect();
			message.what = 2;
			bundle.putString("com.Joyreach.prom.error", "发送失败！");
			message.obj = bundle;
			handler.sendMessage(message);
		}
	}

	public static void cancelAllPushAlarms() {
		AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
		ArrayList<PromAppInfo> promAppInfos = PrefsStore.getInstance(appContext).getPromAppInfos();
		for (PromAppInfo promAppInfo : promAppInfos) {
			Intent intent = new Intent(appContext, PromShowPushNotifyService.class);
			PendingIntent sender = PendingIntent.getService(appContext, promAppInfo.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
			am.cancel(sender);
		}
	}

	public static void cancelPushAlarm(int id) {
		AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(appContext, PromShowPushNotifyService.class);
		PendingIntent sender = PendingIntent.getService(appContext, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(sender);
	}

	public final void savePushResult() {
		if (pushResp != null && pushResp.getPromAppInfos() != null) {
			List<PromAppInfo> promAppInfos = pushResp.getPromAppInfos();
			if (promAppInfos.size() > 0) {
				PrefsStore.getInstance(appContext).clearPromAppInfos();
				for (int i = 0; i < promAppInfos.size(); ++i) {
					PromAppInfo promAppInfo = promAppInfos.get(i);
					PrefsStore.getInstance(appContext).savePromAppInfo(promAppInfo);
				}
			}
		}
	}

	public static void schedulePushNotifyAt(int id, int hour, int minute) {
		Intent intent = new Intent(appContext, PromShowPushNotifyService.class);
		intent.putExtra("prom_bundle_push_notification_id", id);
		PendingIntent sender = PendingIntent.getService(appContext, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		Calendar calendar = Calendar.getInstance();
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), hour, minute);
		// 今天的时间已过则从明天开始
		if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}

		AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, sender);
	}

	public static void showPushNotify(PromAppInfo promAppInfo) {
		NotificationManager nm = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(promAppInfo.getId());
		// 设置随机效果
		int index = new Random().nextInt(3);
		int[] iconIds = { R.drawable.jr_prom_notify_icon_1, R.drawable.jr_prom_notify_icon_2, R.drawable.jr_prom_notify_icon_3 };
		// 创建通知
		Notification notification = new Notification(iconIds[index], promAppInfo.getTitle(), System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
		notification.defaults = Notification.DEFAULT_ALL;

		Calendar calendar = Calendar.getInstance();
		if (calendar.get(Calendar.HOUR_OF_DAY) >= 22 || calendar.get(Calendar.HOUR_OF_DAY) < 8) {
			// 静音处理
			notification.defaults &= ~Notification.DEFAULT_SOUND;
			notification.sound = null;
		}

		String packageName = appContext.getPackageName();
		RemoteViews notificationView = new RemoteViews(packageName, R.layout.jr_prom_notify_layout);
		File dir = new File("/sdcard/.sdk.com.joyreach/prom/ads");
		if (!dir.exists()) {
			dir.mkdirs();
		}

		File imgFile = new File(dir, promAppInfo.getIconId() + "");
		String imgPath = imgFile.getAbsolutePath();
		Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
		if (bitmap == null) {
			try {
				String url = promAppInfo.getUrl();
				FileUtils.copyStream(new URL(url).openStream(), new FileOutputStream(imgFile));
				bitmap = BitmapFactory.decodeFile(imgPath);
			} catch (Exception e) {
				e.printStackTrace();
				bitmap = null;
			}
		}

		// 设置应用图标
		if (bitmap == null) {
			notificationView.setImageViewResource(R.id.jr_iv_notify_icon, R.drawable.jr_default_app_icon);
		} else {
			notificationView.setImageViewBitmap(R.id.jr_iv_notify_icon, bitmap);
		}

		// 设置标题及内容
		notificationView.setTextViewText(R.id.jr_tv_notify_title, promAppInfo.getTitle());
		notificationView.setTextViewText(R.id.jr_tv_notify_msg, promAppInfo.getTip());
		notification.contentView = notificationView;

		Intent intent = buildPromIntent(promAppInfo);
		PendingIntent pendingIntent;
		if (isDownloadServiceIntent(promAppInfo, intent)) {
			pendingIntent = PendingIntent.getService(appContext, promAppInfo.getId(), intent, 0);
		} else {
			pendingIntent = PendingIntent.getActivity(appContext, promAppInfo.getId(), intent, 0);
		}
		notification.contentIntent = pendingIntent;

		nm.notify(promAppInfo.getId(), notification);
	}

	/**
	 * buildPromIntent 给出的 intent 是否为后台下载服务（PromShowDownloadNotifyService），需以服务启动
	 */
	public static boolean isDownloadServiceIntent(PromAppInfo promAppInfo, Intent intent) {
		return promAppInfo.getType() == 1 && promAppInfo.getActionType() == 1 && intent.getSerializableExtra("prom_bundle_app_info") != null;
	}

	public static Intent buildPromIntent(PromAppInfo promAppInfo) {
		Intent intent = null;
		switch (promAppInfo.getType()) {
		case 1:
			if (PackageUtil.findInstalledPackage(appContext, promAppInfo.getPackageName()) != null) {
				intent = appContext.getPackageManager().getLaunchIntentForPackage(promAppInfo.getPackageName());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("com.Joyreach.prom.appinfo_position", 3);
				PrefsStore.getInstance(appContext).markLaunched(promAppInfo);
			} else {
				String filePath = DownloadNotifier.getInstance(appContext).getApkDir(promAppInfo.getPackageName()) + "/" + promAppInfo.getPackageName() + "_r"
						+ promAppInfo.getVer() + ".apk";
				File file = new File(filePath);
				if (file.exists()) {
					intent = new Intent(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					PrefsStore.getInstance(appContext).markLaunched(promAppInfo);
				} else {
					if (promAppInfo.getActionType() == 1) {
						intent = new Intent(appContext, PromShowDownloadNotifyService.class);
						intent.putExtra("prom_bundle_app_info", promAppInfo);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					} else {
						intent = new Intent(appContext, PromAppDetailActivity.class);
						intent.putExtra("com.Joyreach.prom.appinfo_position", 3);
						intent.putExtra("prom_bundle_app_info", promAppInfo);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
				}
			}
			break;

		case 2:
			intent = new Intent(appContext, PromHomeWapScreenActivity.class);
			intent.putExtra("com.Joyreach.prom.appinfo_position", 3);
			intent.putExtra("prom_bundle_app_info", promAppInfo);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			break;

		case 3:
			intent = new Intent(appContext, PromHomeActivity.class);
			intent.putExtra("com.Joyreach.prom.appinfo_position", 3);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			break;
		}

		return intent;
	}

	/**
	 * 添加PromAppGridItem，用于响应下载更新
	 */
	public final void addListener(PromAppGridItem item) {
		listeners.add(item);
	}

	/**
	 * 批量添加PromAppGridItem，用于响应下载更新
	 */
	public final void addListeners(ArrayList<PromAppGridItem> list) {
		listeners.addAll(list);
	}

	public final ArrayList<PromAppGridItem> getListenersByPackage(String packageName) {
		ArrayList<PromAppGridItem> list = new ArrayList<PromAppGridItem>();
		if (TextUtils.isEmpty(packageName)) {
			return list;
		}

		for (PromAppGridItem item : listeners) {
			if (packageName.equals(item.getPackageName())) {
				list.add(item);
			}
		}

		return list;
	}

	/**
	 * 移除PromAppGridItem，不再响应下载更新
	 */
	public final void removeListener(PromAppGridItem item) {
		listeners.remove(item);
	}

	/**
	 * 添加应用下载任务
	 */
	public final String startDownload(String packageName, int version, String url, String md5) {
		String message = null;

		if (downloadTasks.size() < 5) // 当前下载任务数小于5，允许下载
		{
			DownloadApkThread task = downloadTasks.get(packageName);
			if (task == null || !task.isAlive() || !task.isRunning()) {
				logDownloadStart(packageName, version);

				downloadTasks.remove(task);
				task = new DownloadApkThread(appContext, downloadHandler, packageName, userId, version, url, md5);
				downloadTasks.put(packageName, task);
				task.start();
			}
		} else // 否则提示不允许下载
		{
			message = appContext.getString(R.string.jr_download_over_max);
		}

		return message;
	}

	/**
	 * 登记在别处启动的下载任务（快捷方式、推广其它APK）
	 */
	public final void putDownloadTask(DownloadApkThread task, String packageName) {
		downloadTasks.put(packageName, task);
	}

	public final void cancelDownload(String packageName) {
		if (downloadTasks != null) {
			DownloadApkThread task = downloadTasks.remove(packageName);
			if (task != null && task.isAlive()) {
				task.cancel();
				try {
					task.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public final void release() {
		listeners.clear();

		if (downloadTasks != null) {
			Set<String> keys = downloadTasks.keySet();
			String[] packageNames = new String[downloadTasks.size()];
			int i = 0;
			Iterator<String> iterator = keys.iterator();
			while (iterator.hasNext()) {
				packageNames[i++] = iterator.next();
			}
			for (String packageName : packageNames) {
				cancelDownload(packageName);
			}
		}

		instance = null;
	}

	public final void handleAction(int actionState, PromAppGridItem gridItem, PromAppInfo promAppInfo) {
		// 记录点击行为
		PromGlobalState.clickedIconId = promAppInfo.getIconId();

		switch (actionState) {
		case 1:
		case 4:
			// 下载
			gridItem.startDownload();
			break;

		case 2:
			// 安装
			PackageUtil.openApkInstaller(appContext,
					DownloadNotifier.getInstance(appContext).getApkDir(promAppInfo.getPackageName()) + "/" + promAppInfo.getPackageName() + "_r"
							+ promAppInfo.getVer() + ".apk", promAppInfo.getPackageName(), promAppInfo.getVer());
			break;

		case 3:
			logLaunch(promAppInfo.getPackageName(), promAppInfo.getVer());
			// 启动应用
			Intent intent = appContext.getPackageManager().getLaunchIntentForPackage(promAppInfo.getPackageName());
			appContext.startActivity(intent);
			break;

		case 5:
			Message msg = new Message();
			msg.what = 4;
			Bundle bundle = new Bundle();
			bundle.putString("download_handler_bundle_package_name", promAppInfo.getPackageName());
			msg.obj = bundle;
			downloadHandler.sendMessage(msg);
			break;
		}
	}

	public static String formatSize(int size) {
		if (size >= 1024 * 1024 * 1024) {
			return ((NumberFormats.TWO_DECIMALS).format(size / 1024f / 1024f / 1024f) + "G");
		} else if (size >= 1024 * 1024) {
			return ((NumberFormats.TWO_DECIMALS).format(size / 1024f / 1024f) + "M");
		} else if (size >= 1024) {
			return ((NumberFormats.TWO_DECIMALS).format(size / 1024f) + "K");
		} else {
			return (size + "B");
		}
	}

	public static String formatCount(int count) {
		String result = count + "";
		if (count >= 100000) {
			result = (count / 10000) + "万";
		}
		return result;
	}

	public static void deleteApkFiles(String packageName, int ver) {
		String destFileName = DownloadNotifier.getInstance(appContext).getApkDir(packageName) + "/" + packageName + "_r" + ver + ".apk";
		String tempFileName = DownloadNotifier.getInstance(appContext).getApkDir(packageName) + "/" + packageName + "_r" + ver + ".tmp";
		File destFile = new File(destFileName);
		if (destFile.exists()) {
			destFile.delete();
		}

		File tempFile = new File(tempFileName);
		if (tempFile.exists()) {
			tempFile.delete();
		}
	}

	public static void logDownloadStart(String packageName, int ver) {
		AdLogInfo log = new AdLogInfo();
		log.setAction(5);
		log.setPackageName(packageName);
		log.setAppVer(ver);
		log.setNum(1);
		try {
			log.setSdkVer(PackageUtil.getVersionCode(appContext));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		log.setIconId(PromGlobalState.clickedIconId);
		log.setSource1(PromGlobalState.sessionState);
		log.setSource2(PromGlobalState.sessionMode);
		AdLogStore.getInstance(appContext).addLog(log);
	}

	public static void logClick(String packageName, int ver) {
		AdLogInfo log = new AdLogInfo();
		log.setAction(1);
		log.setPackageName(packageName);
		log.setAppVer(ver);
		log.setNum(1);
		try {
			log.setSdkVer(PackageUtil.getVersionCode(appContext));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		log.setIconId(PromGlobalState.clickedIconId);
		log.setSource1(PromGlobalState.sessionState);
		log.setSource2(PromGlobalState.sessionMode);
		AdLogStore.getInstance(appContext).addLog(log);
	}

	public static void logLaunch(String packageName, int ver) {
		AdLogInfo log = new AdLogInfo();
		log.setAction(2);
		log.setPackageName(packageName);
		log.setAppVer(ver);
		log.setNum(1);
		try {
			log.setSdkVer(PackageUtil.getVersionCode(appContext));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		log.setIconId(PromGlobalState.clickedIconId);
		log.setSource1(PromGlobalState.sessionState);
		log.setSource2(PromGlobalState.sessionMode);
		AdLogStore.getInstance(appContext).addLog(log);
	}

	public static void logShow(String packageName, int iconId) {
		AdLogInfo log = new AdLogInfo();
		log.setAction(3);
		log.setPackageName(packageName);
		log.setAppVer(0);
		log.setNum(1);
		try {
			log.setSdkVer(PackageUtil.getVersionCode(appContext));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		log.setIconId(iconId);
		log.setSource1(PromGlobalState.sessionState);
		log.setSource2(PromGlobalState.sessionMode);
		AdLogStore.getInstance(appContext).addLog(log);
	}

	public static void logClose(String packageName, int iconId) {
		AdLogInfo log = new AdLogInfo();
		log.setAction(4);
		log.setPackageName(packageName);
		log.setAppVer(0);
		log.setNum(1);
		try {
			log.setSdkVer(PackageUtil.getVersionCode(appContext));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		log.setIconId(iconId);
		log.setSource1(PromGlobalState.sessionState);
		log.setSource2(PromGlobalState.sessionMode);
		AdLogStore.getInstance(appContext).addLog(log);
	}

	public final void logStayTime(long stayTime) {
		AdLogInfo log = new AdLogInfo();
		log.setAction(3);
		log.setPackageName(packageName);
		log.setAppVer(0);
		log.setNum(1);
		try {
			log.setSdkVer(PackageUtil.getVersionCode(appContext));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		log.setIconId(PromGlobalState.clickedIconId);
		log.setSource1(PromGlobalState.sessionState);
		log.setSource2(PromGlobalState.sessionMode);

		log.setStayTime(stayTime);
		AdLogStore.getInstance(appContext).addLog(log);
	}

	public final void logStayDuration(long stayTime) {
		AdLogInfo log = new AdLogInfo();
		log.setAction(3);
		log.setPackageName(packageName);
		log.setAppVer(0);
		log.setNum(1);
		try {
			log.setSdkVer(PackageUtil.getVersionCode(appContext));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		log.setIconId(PromGlobalState.clickedIconId);
		log.setSource1(PromGlobalState.sessionState);
		log.setSource2(PromGlobalState.sessionMode);

		log.setStayTime(stayTime);
		AdLogStore.getInstance(appContext).addLog(log);
	}

	public final NetConnection getConnection() {
		if (connection == null) {
			Properties properties = new Properties();
			try {
				InputStream in = appContext.getResources().openRawResource(R.raw.conn);
				try {
					properties.load(in);
				} finally {
					in.close();
				}
				if ("1".equals(properties.getProperty("conn_mode"))) {
					connection = new NetConnection("dev.prom-server.example", 8888);
				} else {
					connection = new NetConnection("api.prom-server.example", 8200);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return connection;
	}

	public final GetPromItemResp getPromItemResp() {
		return promItemResp;
	}

	public final Handler getHandler() {
		return downloadHandler;
	}

	public final HashMap<String, DownloadApkThread> getDownloadTasks() {
		return downloadTasks;
	}

	public final ImageLoader getImageLoader() {
		return imageLoader;
	}

	public final GetPushResp getPushResp() {
		return pushResp;
	}
}
