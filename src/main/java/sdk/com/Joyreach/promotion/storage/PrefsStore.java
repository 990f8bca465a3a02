package sdk.com.Joyreach.promotion.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import edu.weltedor.cap.prom.bto.PromAppInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import sdk.com.Joyreach.promotion.apkinfo.PromTaskInfo;

/**
 * 推广的本地存储：键值标记、我的下载列表、推送的应用信息、下载任务信息（SharedPreferences）
 */
public final class PrefsStore {
	private static final String KEY_DOWNLOAD_APPS = "prom_key_download_apps";
	private static final String KEY_PUSH_APPS = "prom_key_push_app_infos";
	private static final String KEY_TASK = "prom_key_task_";
	private static PrefsStore instance;
	private static Context appContext;
	private SharedPreferences prefs;

	private PrefsStore() {
	}

	public static synchronized PrefsStore getInstance(Context context) {
		if (instance == null) {
			instance = new PrefsStore();
		}
		if (appContext != context.getApplicationContext()) {
			appContext = context.getApplicationContext();
			instance.prefs = appContext.getSharedPreferences("jr_prom_prefs", Context.MODE_PRIVATE);
		}
		return instance;
	}

	/** 未存过的键返回空串 */
	public final String getString(String key) {
		return prefs.getString(key, "");
	}

	public final void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	/** 记入我的下载列表（同包名的替换） */
	public final synchronized void recordAppInfo(PromAppInfo appInfo) {
		ArrayList<PromAppInfo> apps = getDownloadApps();
		removeByPackage(apps, appInfo.getPackageName());
		apps.add(appInfo);
		putList(KEY_DOWNLOAD_APPS, apps);
	}

	/** 开始下载时记入我的下载列表 */
	public final void recordDownload(PromAppInfo appInfo) {
		recordAppInfo(appInfo);
	}

	/** 取消下载时移出我的下载列表 */
	public final void removeRecord(PromAppInfo appInfo) {
		removeApp(appInfo);
	}

	public final synchronized void removeApp(PromAppInfo appInfo) {
		ArrayList<PromAppInfo> apps = getDownloadApps();
		removeByPackage(apps, appInfo.getPackageName());
		putList(KEY_DOWNLOAD_APPS, apps);
	}

	public final synchronized ArrayList<PromAppInfo> getDownloadApps() {
		return getList(KEY_DOWNLOAD_APPS);
	}

	/** 保存一条推送的应用信息（同id的替换） */
	public final synchronized void savePromAppInfo(PromAppInfo appInfo) {
		ArrayList<PromAppInfo> infos = getPromAppInfos();
		for (int i = infos.size() - 1; i >= 0; i--) {
			if (infos.get(i).getId() == appInfo.getId()) {
				infos.remove(i);
			}
		}
		infos.add(appInfo);
		putList(KEY_PUSH_APPS, infos);
	}

	public final synchronized ArrayList<PromAppInfo> getPromAppInfos() {
		return getList(KEY_PUSH_APPS);
	}

	public final synchronized void clearPromAppInfos() {
		prefs.edit().remove(KEY_PUSH_APPS).commit();
	}

	/** 记下推送的应用已被启动或打开安装：键 prom_key_launched_包名 为 "true" */
	public final void markLaunched(PromAppInfo appInfo) {
		putString("prom_key_launched_" + appInfo.getPackageName(), "true");
	}

	/** 保存下载任务信息（供快捷方式使用） */
	public final void saveTaskInfo(PromTaskInfo info) {
		putString(KEY_TASK + info.getPackageName(), info.getApkUrl() + "\n" + info.getFilePath() + "\n" + info.getStatus());
	}

	/** 没有该包名的任务时返回null */
	public final PromTaskInfo getTaskInfo(String packageName) {
		String value = prefs.getString(KEY_TASK + packageName, null);
		if (value == null) {
			return null;
		}
		String[] parts = value.split("\n", -1);
		PromTaskInfo info = new PromTaskInfo();
		info.setPackageName(packageName);
		info.setApkUrl(parts[0]);
		info.setFilePath(parts[1]);
		info.setStatus(Integer.parseInt(parts[2]));
		return info;
	}

	public final ArrayList<PromTaskInfo> getTaskInfos() {
		ArrayList<PromTaskInfo> infos = new ArrayList<PromTaskInfo>();
		for (String key : prefs.getAll().keySet()) {
			if (key.startsWith(KEY_TASK)) {
				infos.add(getTaskInfo(key.substring(KEY_TASK.length())));
			}
		}
		return infos;
	}

	public final void removeTaskInfo(String packageName) {
		prefs.edit().remove(KEY_TASK + packageName).commit();
	}

	private static void removeByPackage(ArrayList<PromAppInfo> apps, String packageName) {
		for (int i = apps.size() - 1; i >= 0; i--) {
			if (apps.get(i).getPackageName().equals(packageName)) {
				apps.remove(i);
			}
		}
	}

	private void putList(String key, ArrayList<PromAppInfo> list) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(list);
			out.close();
			putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	private ArrayList<PromAppInfo> getList(String key) {
		String value = prefs.getString(key, null);
		if (value != null) {
			try {
				ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.NO_WRAP)));
				ArrayList<PromAppInfo> list = (ArrayList<PromAppInfo>) in.readObject();
				in.close();
				return list;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return new ArrayList<PromAppInfo>();
	}
}
