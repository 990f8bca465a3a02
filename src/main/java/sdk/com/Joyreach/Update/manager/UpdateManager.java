/*
 * Singleton that talks to the update server and keeps the local resource store in step with it.
 * getInstance stores the context in a static field before the first construction, because the
 * packageName initializer and initConnection both read it; the server endpoint is then chosen once
 * from the raw conn properties. The three request methods encode a request with the shared encoder
 * and send it over a Transport. In the response callback they disconnect and post a Message: what
 * = 1 carries the decoded response in a Bundle, and what = 2 carries an error string.
 * uncompressResources and buildMissFileList match the resource directory against ResourceDatabase,
 * and the static helpers schedule checks and show notifications.
 */
package sdk.com.Joyreach.Update.manager;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import edu.weltedor.cap.download.bto.FileDownloadResult;
import edu.weltedor.cap.download.bto.FileVerInfo;
import edu.weltedor.cap.download.bto.ModInfo;
import edu.weltedor.cap.download.bto.xip.DownloadLogReq;
import edu.weltedor.cap.download.bto.xip.GetUpdateModReq;
import edu.weltedor.cap.download.bto.xip.GetUpdateModResp;
import edu.weltedor.cap.download.bto.xip.GetUpdateResReq;
import edu.weltedor.cap.download.bto.xip.GetUpdateResResp;
import edu.weltedor.cap.info.bto.xip.GetChannelReq;
import edu.weltedor.cap.info.bto.xip.GetChannelResp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

import sdk.com.Joyreach.Update.data.ResourceDatabase;
import sdk.com.Joyreach.Update.model.FileEntry;
import sdk.com.Joyreach.Update.service.CheckUpdateService;
import sdk.com.Joyreach.AppResources;
import sdk.com.Joyreach.net.NetConnection;
import sdk.com.Joyreach.net.NetResponse;
import sdk.com.Joyreach.net.callback.ResponseCallback;
import sdk.com.Joyreach.net.ResponseImpl;
import sdk.com.Joyreach.net.TransportFactory;
import sdk.com.Joyreach.net.Transport;
import sdk.com.Joyreach.net.exception.NetworkException;
import sdk.com.Joyreach.notify.DownloadNotifier;
import sdk.com.Joyreach.util.PackageUtil;
import sdk.com.Joyreach.util.codec.XipDecoder;
import sdk.com.Joyreach.util.codec.XipEncoder;
import sdk.com.Joyreach.util.CodecManager;
import sdk.com.Joyreach.util.DeviceInfo;
import sdk.com.Joyreach.util.FileUtils;
import sdk.com.Joyreach.util.ZipUtils;

/**
 * 类UpdateManager.java的实现描述：管理升级服类
 * 
 */
@SuppressWarnings({ "unused", "deprecation" })
public final class UpdateManager {

	// Field initializers, including packageName from the static context, run before this body, so
	// the connection is chosen only after they have completed.
	private UpdateManager() {
		initConnection();
	}

	/** 单实例 */
	private static UpdateManager instance = null;
	/** 上下文对象 */
	private static Context context = null;
	// 更新的类型
	private int updateType = 0;

	public final int getUpdateType() {
		return updateType;
	}

	public final void setUpdateType(int updateType) {
		this.updateType = updateType;
	}
	// 服务器连接信息
	private NetConnection connection = null;

	// 升级管理对象的初始化
	public static UpdateManager getInstance(Context context) {
		// The static context is replaced on every call, even when the instance already exists, so
		// the static helpers below use whichever context was passed most recently.
		UpdateManager.context = context;
		if (instance == null) {
			instance = new UpdateManager();
		}
		return instance;
	}

	/**
	 * 功能：初始化网络连接 通过读取raw资源conn中的conn_mode选择服务器地址<BR>
	 * 没这个资源文件将无法连接
	 */
	private void initConnection() {
		Properties properties = new Properties();
		try {
			InputStream is = context.getResources().openRawResource(
					AppResources.RawRes.conn);
			try {
				properties.load(is);
			} finally {
				is.close();
			}

			// Only a conn_mode of exactly "1" selects the alternate host and port; a missing or
			// different value falls to the default server. If the resource can't be read,
			// connection stays null and getConnection retries later.
			if ("1".equals(properties.getProperty("conn_mode"))) {
				connection = new NetConnection("update-alt.example", 6666);
				
			} else {
				connection = new NetConnection("update.example", 60200);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 功能：调度更新检测，每3小时检测一次 */
	public static void scheduleUpdateCheck() {
		// 表达意图
		Intent it = new Intent(context, CheckUpdateService.class);
		// Request code 10086 with FLAG_UPDATE_CURRENT yields the same PendingIntent on each call,
		// so calling again replaces the earlier repeating alarm instead of adding a second one.
		PendingIntent pi = PendingIntent.getService(context, 10086, it,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		// 3 * 60 * 60 * 1000 = 10,800,000 ms, so the first check fires three hours from now and
		// then every three hours; RTC alarms do not wake a sleeping device.
		cal.add(Calendar.MILLISECOND, 3 * 60 * 60 * 1000);

		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC, cal.getTimeInMillis(),
				3 * 60 * 60 * 1000, pi);
	}

	/** file encoder */
	private XipEncoder encoder = CodecManager.getInstance().getEncoder();

	/** file decoder */
	private XipDecoder decoder = CodecManager.getInstance().getDecoder();

	/** 上传下载结果信息 */
	public final void sendDownloadLog(final int userId,
			final boolean isAutoUpdate,
			final ArrayList<FileDownloadResult> results) {
		// 构建请求
		DownloadLogReq downloadLogReq = new DownloadLogReq();
		// 设置终端信息
		downloadLogReq.setTermInfo(DeviceInfo.getTerminalInfo(context));
		downloadLogReq.setUserId(userId);
		downloadLogReq.setAutoUpdate(isAutoUpdate);
		downloadLogReq.setNotifyInfos(results);

		// 创建传输对象
		final Transport transport = TransportFactory.createTransport(1);
		final NetResponse netResponse = new ResponseImpl();
		try {
			// 设置连接信息
			transport.setConnection(connection);
			// 连接
			transport.connect();
			// 设置消息标识
			netResponse.setUuid(downloadLogReq.getIdentification());
			// 设置消息数据
			netResponse.setData(encoder.encode(downloadLogReq));

			// The reply is ignored and the callback only closes the connection; if connecting,
			// encoding or sending throws, the catch below closes it instead.
			transport.send(netResponse, new ResponseCallback() {
				@Override
				public void onResponse(NetResponse response) {
					transport.disconnect();
				}
			});
		} catch (Exception e) {
			transport.disconnect();
			e.printStackTrace();
		}
	}

	/**
	 * @param transport 传输对象
	 * @param handler 用来传递Message对象,通过bundle传输 构建更新请求，发送更新请求
	 */
	public final void requestModUpdate(final Transport transport,
			final Handler handler) {
		// 构建请求
		GetUpdateModReq req = new GetUpdateModReq();
		// 模块信息
		ModInfo[] modInfos = new ModInfo[1];
		// Only one module is reported: this app's package with its version code. If the version
		// lookup fails, the ModInfo is sent with its version left unset.
		ModInfo modInfo = new ModInfo();
		// 包名
		modInfo.setIdentify(packageName);
		try {
			// 版本号
			modInfo.setModVer(PackageUtil.getVersionCode(context));
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		modInfos[0] = modInfo;
		// 设置模块信息
		req.setModInfo(modInfos);
		// 设置终端信息
		req.setTermInfo(DeviceInfo.getTerminalInfo(context));

		// 创建message对象
		final Message message = new Message();
		final Bundle bundle = new Bundle();

		final NetResponse netResponse = new ResponseImpl();
		// This method neither sets the connection nor connects, so the caller prepares the
		// transport. It is closed here once the reply arrives or the send throws.
		try {
			// 设置包标识
			netResponse.setUuid(req.getIdentification());
			// 设置包数据
			netResponse.setData(encoder.encode(req));

			transport.send(netResponse, new ResponseCallback() {
				@Override
				public void onResponse(NetResponse response) {
					transport.disconnect();
					try {
						// updateType records which kind of request answered last: 0 for this
						// module check, 1 in requestResUpdate.
						updateType = 0;
						// A nonzero transport code or a nonzero server error code yields what = 2
						// with the text under the error key. Only when both are 0 does what = 1
						// carry the decoded response.
						if (response.getCode() != 0) {
							message.what = 2;
							bundle.putString("com.Joyreach.Update.error",
									response.getMessage());
						} else {
							// 获取数据信息
							GetUpdateModResp resp = (GetUpdateModResp) decoder
									.decode(response.getData());
							// 处理
							if (resp.getErrorCode() == 0) {
								message.what = 1;
								bundle.putSerializable(
										"update_bundle_update_apk_info",
										resp);
							} else {
								bundle.putString("com.Joyreach.Update.error",
										resp.getErrorMessage());
								message.what = 2;
							}
						}
						message.obj = bundle;
						handler.sendMessage(message);
					} catch (Exception e) {
						message.what = 2;
						bundle.putString("com.Joyreach.Update.error",
								"数据解析错误！");
						message.obj = bundle;
						handler.sendMessage(message);
					}
				}
			});

		} catch (Exception e) {
			// A failure before the reply, such as encoding or send, is reported on the calling
			// thread as what = 2 with a fixed send-failure text.
			transport.disconnect();

			message.what = 2;
			bundle.putString("com.Joyreach.Update.error", "发送失败！");
			message.obj = bundle;
			handler.sendMessage(message);
		}
	}

	/** 资源标识 */
	private String packageName = context.getPackageName();

	/**
	 * 
	 * @param transport 传输对象
	 * @param handler 用来传递Message对象,通过bundle传输
	 */
	public final void requestResUpdate(final Transport transport,
			final Handler handler) {
		// 构建请求
		GetUpdateResReq req = new GetUpdateResReq();
		// 获取已记录的所有资源文件列表
		List<FileEntry> entries = ResourceDatabase.getInstance(context)
				.getAllResources();
		// 设置包名
		req.setIdentify(packageName);
		// 设置终端信息
		req.setTermInfo(DeviceInfo.getTerminalInfo(context));
		// With no recorded resources, version 0 and a null missing list are sent. Otherwise the
		// request carries the stored resource version and the recorded files that are absent from
		// disk.
		if (entries.size() == 0) {
			// 如果存放的个数为0，则在版本号，以及已存在的文件列表置空
			req.setModVer(0);
			req.setMissFile(null);
		} else {
			// 如果存放的个数不为0，从数据源中读取版本号，创建缺失的文件列表信息
			req.setModVer(Integer.parseInt(ResourceDatabase
					.getInstance(context).getConfigValue(
							"update_key_resource_version")));
			// buildMissFileList returns null both when nothing is missing and when the directory
			// can't be listed.
			req.setMissFile(buildMissFileList());
		}

		// 创建message对象
		final Message message = new Message();
		final Bundle bundle = new Bundle();

		final NetResponse netResponse = new ResponseImpl();
		try {
			netResponse.setUuid(req.getIdentification());
			netResponse.setData(encoder.encode(req));

			transport.send(netResponse, new ResponseCallback() {
				@Override
				public void onResponse(NetResponse response) {
					transport.disconnect();
					try {
						updateType = 1;
						if (response.getCode() != 0) {
							message.what = 2;
							bundle.putString("com.Joyreach.Update.error",
									response.getMessage());
						} else {
							GetUpdateResResp resp = (GetUpdateResResp) decoder
									.decode(response.getData());
							if (resp.getErrorCode() == 0) {
								message.what = 1;
								bundle.putSerializable(
										"update_bundle_update_res_info",
										resp);
							} else {
								bundle.putString("com.Joyreach.Update.error",
										resp.getErrorMessage());
								message.what = 2;
							}
						}
						message.obj = bundle;
						handler.sendMessage(message);
					} catch (Exception e) {
						message.what = 2;
						bundle.putString("com.Joyreach.Update.error",
								"数据解析错误！");
						message.obj = bundle;
						handler.sendMessage(message);
					}
				}
			});
		} catch (Exception e) {
			transport.disconnect();

			message.what = 2;
			bundle.putString("com.Joyreach.Update.error", "发送失败！");
			message.obj = bundle;
			handler.sendMessage(message);
		}
	}

	/**
	 * 功能：请求渠道信息，结果通过handler以Message返回
	 */
	public final void requestChannel(final Handler handler,
			String appPackageName, String apkChannelId,
			String configChannelId) {
		// 构建请求
		GetChannelReq req = new GetChannelReq();
		req.setPackageName(appPackageName);
		req.setApkChannelId(apkChannelId);
		req.setConfigChannelId(configChannelId);

		// 创建message对象
		final Message message = new Message();
		final Bundle bundle = new Bundle();

		// 创建传输对象并连接
		final Transport transport = TransportFactory.createTransport(1);
		// Unlike the two update requests, this one creates and connects its own transport. A
		// connect failure is only logged, and the send below is still attempted; if that send
		// throws, the catch reports what = 2.
		transport.setConnection(connection);
		try {
			transport.connect();
		} catch (NetworkException e) {
			e.printStackTrace();
		}

		final NetResponse netResponse = new ResponseImpl();
		try {
			netResponse.setUuid(req.getIdentification());
			netResponse.setData(encoder.encode(req));

			transport.send(netResponse, new ResponseCallback() {
				@Override
				public void onResponse(NetResponse response) {
					transport.disconnect();
					try {
						if (response.getCode() != 0) {
							message.what = 2;
							bundle.putString("com.Joyreach.Update.error",
									response.getMessage());
						} else {
							GetChannelResp resp = (GetChannelResp) decoder
									.decode(response.getData());
							if (resp.getErrorCode() == 0) {
								message.what = 1;
								bundle.putSerializable(
										"update_bundle_channel_id", resp);
							} else {
								bundle.putString("com.Joyreach.Update.error",
										resp.getErrorMessage());
								message.what = 2;
							}
						}
						message.obj = bundle;
						handler.sendMessage(message);
					} catch (Exception e) {
						message.what = 2;
						bundle.putString("com.Joyreach.Update.error",
								"数据解析错误！");
						message.obj = bundle;
						handler.sendMessage(message);
					}
				}
			});
		} catch (Exception e) {
			transport.disconnect();

			message.what = 2;
			bundle.putString("com.Joyreach.Update.error", "发送失败！");
			message.obj = bundle;
			handler.sendMessage(message);
		}
	}

	/**
	 * 功能：获取缺失的文件列表
	 * 
	 * @return FileVerInfo[]，没有缺失或出错时为null
	 */
	private FileVerInfo[] buildMissFileList() {
		// files collects the paths found under the resource directory. Each recorded entry whose
		// name is not among them counts as missing.
		List<String> files = new ArrayList<String>();

		DownloadNotifier.getInstance(context);
		final String resDir = DownloadNotifier.getResDir(packageName);
		try {
			File file = new File(resDir);
			if (!file.exists()) {
				file.mkdirs();
			}
			FileUtils.listFilePaths(files, file);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		List<String> missFileNames = new ArrayList<String>();
		List<FileEntry> entries = ResourceDatabase.getInstance(context)
				.getAllResources();
		for (FileEntry entry : entries) {
			// Matching is exact string equality, so an entry is found only if its stored name has
			// the same form as a listed path.
			if (!files.contains(entry.getName())) {
				String name = entry.getName();
				// The resource directory prefix is stripped to give a relative name. For example,
				// resDir "/data/res" and entry "/data/res/img/a.png" give "/img/a.png".
				String relativePath = name.replace(resDir, "");
				missFileNames.add(relativePath);
			}
		}

		FileVerInfo[] missFileList = null;
		int missFileListSize = missFileNames.size();
		// When no file is missing, the result stays null rather than a zero-length array.
		if (missFileListSize > 0) {
			missFileList = new FileVerInfo[missFileNames.size()];
			for (int i = 0; i < missFileListSize; i++) {
				FileVerInfo fileVerInfo = new FileVerInfo();
				fileVerInfo.setName(missFileNames.get(i));
				missFileList[i] = fileVerInfo;
			}
		}
		return missFileList;
	}

	/**
	 * 功能：解压assets中的res.zip到资源目录，并把文件信息保存到数据库
	 * 
	 * @param modifiedFiles 要解压的文件列表，可以为null
	 * @exception IOException
	 */
	public final void uncompressResources(ArrayList<String> modifiedFiles)
			throws IOException {
		Log.e("UpdateUtils", "begin uncompress:" + System.currentTimeMillis());

		// The flag lets isUncompressing report work in progress. The finally block clears it even
		// when copying, unzipping or the database calls throw.
		uncompressing = true;
		try {
			ArrayList<String> files = new ArrayList<String>();

			// A null list means no selection, and every file under resDir is recorded afterwards.
			// An empty list means nothing to do, so the method returns at once. Otherwise only the
			// listed names are recorded.
			if (modifiedFiles != null)
				if (modifiedFiles.size() == 0) {
					uncompressing = false;
					return;
				} else {
					files.addAll(modifiedFiles);
				}

			DownloadNotifier.getInstance(context);
			final String resDir = DownloadNotifier.getResDir(packageName);
			File file = new File(resDir);
			if (!file.exists()) {
				file.mkdirs();
			}
		
			// The bundled res.zip from assets is first copied into the resource directory, because
			// ZipUtils.unzip takes a file path. The copy is deleted after extraction.
			InputStream in = context.getAssets().open("res.zip");
			File zipFile = new File(file, "res.zip");
			FileUtils.copyStream(in, new FileOutputStream(zipFile));
		
			File destDir = new File(resDir);
			if (!destDir.exists()) {
				destDir.mkdirs();
			}
			ZipUtils.unzip(resDir + "/res.zip", resDir, modifiedFiles);

			zipFile.delete();

			// files is non-empty only when modifiedFiles was non-empty, so this branch handles an
			// explicit list and the else branch handles null.
			if (files.size() > 0) {
				ResourceDatabase.getInstance(context).beginTransaction();

				// Every inserted row gets the currently stored resource version, so that config
				// value must already hold an integer string or parseInt throws.
				int resourceVersion = Integer.parseInt(ResourceDatabase
						.getInstance(context).getConfigValue(
								"update_key_resource_version"));

				for (String fileName : modifiedFiles) {
					System.out.println("aaa:"+fileName);
					// The stored name is the part after the last '/': "img/a.png" gives "a.png". A
					// name without '/' is kept whole, because lastIndexOf returns -1 and the
					// substring starts at 0.
					String name = fileName.substring(fileName.lastIndexOf("/") + 1);
					ResourceDatabase.getInstance(context).insertResource(fileName, name,
							resourceVersion);
				}

				ResourceDatabase.getInstance(context).commitTransaction();

				files.removeAll(modifiedFiles);
			} else {
				List<String> filesList = new ArrayList<String>();
				// The listing is taken after extraction, so files already present from earlier are
				// inserted as well.
				FileUtils.listFilePaths(filesList, new File(resDir));

				ResourceDatabase.getInstance(context).beginTransaction();

				int resourceVersion = Integer.parseInt(ResourceDatabase
						.getInstance(context).getConfigValue(
								"update_key_resource_version"));

				for (String s : filesList) {
					String name = s.substring(s.lastIndexOf("/") + 1);
					ResourceDatabase.getInstance(context).insertResource(s, name,
							resourceVersion);
				}

				ResourceDatabase.getInstance(context).commitTransaction();
			}

			Log.e("UpdateUtils", "end uncompress:" + System.currentTimeMillis());
			uncompressing = false;
		} finally {
			// 出错时也结束解压状态，下次仍可重新解压
			uncompressing = false;
		}
	}

	/** 是否正在解压 */
	private boolean uncompressing = false;

	/** @return the uncompressing */
	public final boolean isUncompressing() {
		return uncompressing;
	}

	/** 连接信息，未初始化时重新读取 */
	public final NetConnection getConnection() {
		// If the constructor could not set the connection, the conn resource is read again before
		// returning.
		if (connection == null) {
			initConnection();
		}
		return connection;
	}

	/** 获取资源标识 */
	public final String getPackageName() {
		return packageName;
	}

	/** 初始资源版本 */
	private int initVersion = -1;

	/** 功能：获取工程启动要获取的资源初试版本 */
	public final int getInitVersion() {
		// The value is cached after the first successful read. A failed read leaves -1, so the
		// next call tries again.
		if (initVersion < 0) {
			Properties properties = new Properties();
			try {
				InputStream is = context.getResources().openRawResource(
						AppResources.RawRes.config);
				try {
					properties.load(is);
				} finally {
					is.close();
				}
				initVersion = Integer.parseInt(properties
						.getProperty("res_init_version"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return initVersion;
	}

	/** 模式 */
	private int mode = 1;

	/** 获取模式 */
	public final int getMode() {
		return mode;
	}
	
	// 显示安装apk的通知
	public static void showApkInstallNotification(String downloadFile,
			String alertTitle, String notifyTitle, String notifyMsg, int icon) {
		// 需要启动的intent
		// 设置内容
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		// The intent opens the downloaded file with the package-archive MIME type.
		// FLAG_ACTIVITY_NEW_TASK is set because it starts from a plain context rather than an
		// activity.
		installIntent.setDataAndType(Uri.fromFile(new File(downloadFile)),
				"application/vnd.android.package-archive");
		installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// 消息管理者
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 10087 is cancelled and then reused, so only one install notification is shown at a
		// time.
		notificationManager.cancel(10087);

		// 打开通知窗体
		Notification notification = new Notification(icon, alertTitle,
				System.currentTimeMillis());
		// Auto-cancel removes the notification when tapped, and alert-once keeps sound and
		// vibration from repeating if the notification is updated.
		notification.flags |= Notification.FLAG_AUTO_CANCEL
				| Notification.FLAG_ONLY_ALERT_ONCE;
		notification.defaults |= Notification.DEFAULT_ALL;

		// 发起意图，启动
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				installIntent, 0);
		notification.setLatestEventInfo(context, notifyTitle, notifyMsg,
				pendingIntent);
		notificationManager.notify(10087, notification);
	}

	public static void showModNotification(GetUpdateModResp resp) {
		if (resp != null) {
			// The identify value of the first file location picks the app whose launch intent
			// opens on tap. The response travels with it under the same key that requestModUpdate
			// uses.
			String packageName = resp
					.getFileLocationInfos().get(0).getIdentify();
			Intent intent = context.getPackageManager()
					.getLaunchIntentForPackage(packageName);
			intent.putExtra("update_bundle_update_apk_info", resp);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Id 10086 is kept separate from the install notification's 10087 and replaces any
			// earlier module notice.
			notificationManager.cancel(10086);

			Notification notification = new Notification(
					AppResources.DrawableRes.jr_icon, resp.getRollMsg(),
					System.currentTimeMillis());
			notification.flags |= Notification.FLAG_AUTO_CANCEL
					| Notification.FLAG_ONLY_ALERT_ONCE;
			notification.defaults |= Notification.DEFAULT_ALL;

			// 发起意图，启动
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					intent, 0);
			notification.setLatestEventInfo(context, resp.getNotifyTitle(),
					resp.getNotifyMsg(), pendingIntent);
			notificationManager.notify(10086, notification);
		}
	}
	
}
