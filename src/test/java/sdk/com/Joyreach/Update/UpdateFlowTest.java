package sdk.com.Joyreach.Update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.widget.TextView;

import edu.weltedor.cap.download.bto.FileLocationInfoExt;
import edu.weltedor.cap.download.bto.FileVerInfo;
import edu.weltedor.cap.download.bto.ResLocationInfo;
import edu.weltedor.cap.download.bto.xip.DownloadLogReq;
import edu.weltedor.cap.download.bto.xip.GetUpdateModReq;
import edu.weltedor.cap.download.bto.xip.GetUpdateModResp;
import edu.weltedor.cap.download.bto.xip.GetUpdateResResp;
import edu.weltedor.cap.info.bto.xip.GetChannelReq;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import sdk.com.Joyreach.AppResources;
import sdk.com.Joyreach.Update.activity.AbstractUpdateActivity;
import sdk.com.Joyreach.Update.activity.CheckUpdateActivity;
import sdk.com.Joyreach.Update.activity.ChooseUpdateDialogActivity;
import sdk.com.Joyreach.Update.activity.DownloadActivity;
import sdk.com.Joyreach.Update.activity.SplashActivity;
import sdk.com.Joyreach.Update.activity.UpdateCheckUpdateDialogActivity;
import sdk.com.Joyreach.Update.activity.UpdateDownloadDialogActivity;
import sdk.com.Joyreach.Update.callback.UpdateCallback;
import sdk.com.Joyreach.Update.data.ResourceDatabase;
import sdk.com.Joyreach.Update.manager.UpdateManager;
import sdk.com.Joyreach.Update.manager.UpdateState;
import sdk.com.Joyreach.Update.model.FileEntry;
import sdk.com.Joyreach.Update.service.CheckUpdateService;
import sdk.com.Joyreach.Update.service.DownloadAPKService;
import sdk.com.Joyreach.Update.service.DownloadResService;
import sdk.com.Joyreach.Update.service.DownloadResServiceCallback;
import sdk.com.Joyreach.notify.DownloadNotifier;
import sdk.com.Joyreach.util.DeviceInfo;
import sdk.com.Joyreach.util.constants.AppConstants;
import stubs.server.PlatformStubServer;

/**
 * 更新流程（U1-U10）：从各自的入口起，经项目自己的类，对着替身服务器运行。
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateFlowTest {
	private static final String PKG = "sdk.com.Joyreach";
	private static final File SDK_DIR = new File("/sdcard/.sdk.com.joyreach/" + PKG);
	private Application app;

	@BeforeClass
	public static void startServer() throws Exception {
		// 端口是代码写死的，别的进程占用时等它结束
		for (int i = 0;; i++) {
			try {
				PlatformStubServer.start(60200, 8300);
				return;
			} catch (BindException e) {
				PlatformStubServer.stop();
				if (i > 120) {
					throw e;
				}
				Thread.sleep(1000);
			}
		}
	}

	@AfterClass
	public static void stopServer() {
		PlatformStubServer.stop();
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 单例与静态状态在同一沙箱的各个测试间保留，逐个清掉
		reset(UpdateManager.class, "instance", null);
		reset(ResourceDatabase.class, "instance", null);
		reset(Class.forName("sdk.com.Joyreach.Update.data.UpdatePrefs"), "prefs", null);
		reset(AppConstants.class, "channelId", "");
		reset(UpdateState.class, "resourceVersion", -1);
		reset(UpdateState.class, "resourceDir", null);
		delete(SDK_DIR);
		PlatformStubServer.clearReceived();
	}

	private static void reset(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}

	/** 运行主循环直到条件成立（后台线程经Handler和广播回到主线程） */
	private static void waitFor(String what, Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (cond.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out: " + what);
	}

	private Intent nextActivity(Class<?> type) throws Exception {
		return nextActivity(type.getName());
	}

	private Intent nextActivity(final String type) throws Exception {
		final Intent[] found = new Intent[1];
		waitFor(type, new Callable<Boolean>() {
			public Boolean call() {
				Intent i;
				while ((i = shadowOf(app).getNextStartedActivity()) != null) {
					if (i.getComponent() != null && i.getComponent().getClassName().equals(type)) {
						found[0] = i;
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	private void markResourcesCopied() {
		ResourceDatabase db = ResourceDatabase.getInstance(app);
		db.setConfigValue("update_key_resource_version", "1");
		db.setConfigValue("update_key_has_copy_res", "true");
	}

	/** 服务按真实方式创建，绑定时交出它自己的binder */
	private void bindable(Class<? extends Service> type) {
		Service s = Robolectric.buildService(type).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), s.onBind(null));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String resDir() {
		return DownloadNotifier.getResDir(PKG);
	}

	// U1
	@Test
	public void splashSeedsVersionSchedulesCheckAndOpensCheckScreen() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertEquals("1", ResourceDatabase.getInstance(app).getConfigValue("update_key_resource_version"));
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertEquals(3 * 60 * 60 * 1000L, shadowOf(am).getNextScheduledAlarm().interval);
		assertNull(shadowOf(app).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(CheckUpdateActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	// U2, U5, U8：首次运行记录res.zip的文件，资源列表打开下载界面，文件落地、版本保存、进入客户端界面
	@Test
	public void firstRunRecordsResZipThenDownloadsListedResources() throws Exception {
		bindable(DownloadResService.class);
		Robolectric.buildActivity(CheckUpdateActivity.class).setup();
		Intent download = nextActivity(DownloadActivity.class);
		ArrayList<String> names = new ArrayList<String>();
		for (FileEntry e : ResourceDatabase.getInstance(app).getAllResources()) {
			names.add(e.getName());
		}
		for (String f : new String[] { "/img/readme.txt", "/config/version.txt", "/data/welcome.txt" }) {
			assertTrue(names + " " + f, names.contains(resDir() + f));
			assertTrue(new File(resDir() + f).isFile());
		}
		assertEquals("true", ResourceDatabase.getInstance(app).getConfigValue("update_key_has_copy_res"));
		GetUpdateResResp res = (GetUpdateResResp) download.getSerializableExtra("com.Joyreach.Update.info");
		assertEquals(2, res.getResVer());

		final Activity screen = Robolectric.buildActivity(DownloadActivity.class, download).setup().get();
		assertEquals("0/2", text(screen, AppResources.IdRes.jr_tv_progress));
		nextActivity(UpdateState.resourceDir);
		assertTrue(new File(resDir() + "/res/jr_notice.txt").isFile());
		assertTrue(new File(resDir() + "/res/jr_level.cfg").isFile());
		assertEquals("2", ResourceDatabase.getInstance(app).getConfigValue("update_key_resource_version"));
		assertTrue(screen.isFinishing());
	}
}
