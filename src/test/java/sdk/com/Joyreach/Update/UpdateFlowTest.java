/*
 * Drives the update SDK's activities and services under Robolectric against a local platform stub
 * server started once for the class. setUp clears the static singletons and the SDK directory by
 * reflection and empties the server's record of received requests. Every test therefore starts
 * from the same state, and received(...) sees only that test's traffic. Tests move forward by
 * idling the main looper, because background work reports back through handlers and broadcasts.
 * They follow the flow by draining started activities, stopped services and shown dialog ids from
 * the shadows.
 */
package sdk.com.Joyreach.Update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import edu.weltedor.cap.download.bto.FileLocationInfoExt;
import edu.weltedor.cap.download.bto.FileVerInfo;
import edu.weltedor.cap.download.bto.ResLocationInfo;
import edu.weltedor.cap.download.bto.xip.DownloadLogReq;
import edu.weltedor.cap.download.bto.xip.GetUpdateModReq;
import edu.weltedor.cap.download.bto.xip.GetUpdateModResp;
import edu.weltedor.cap.download.bto.xip.GetUpdateResReq;
import edu.weltedor.cap.download.bto.xip.GetUpdateResResp;
import edu.weltedor.cap.info.bto.xip.GetChannelReq;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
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
import sdk.com.Joyreach.Update.service.DownloadApkServiceCallback;
import sdk.com.Joyreach.Update.service.DownloadResService;
import sdk.com.Joyreach.Update.service.DownloadResServiceCallback;
import sdk.com.Joyreach.notify.DownloadNotifier;
import sdk.com.Joyreach.util.DeviceInfo;
import sdk.com.Joyreach.util.FileUtils;
import sdk.com.Joyreach.util.PackageUtil;
import sdk.com.Joyreach.util.constants.AppConstants;
import stubs.server.PlatformStubServer;
import stubs.server.StubAnswers;

/**
 * 更新流程：从各自的入口起，经项目自己的类，对着替身服务器运行。
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateFlowTest {
	/**
	 * Package name of the app under test, used to build the SDK directory and the resource and APK
	 * paths the tests check.
	 */
	private static final String PKG = "sdk.com.Joyreach";
	/**
	 * Holds jrinfo.cfg, the saved channel config; it is wiped before each test and after the
	 * class.
	 */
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
				// Gives up after 122 failed attempts, about two minutes of one-second waits, and
				// rethrows the last BindException.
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
		delete(SDK_DIR);
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 单例与静态状态在同一沙箱的各个测试间保留，逐个清掉
		reset(UpdateManager.class, "instance", null);
		reset(ResourceDatabase.class, "instance", null);
		// UpdatePrefs is looked up by name. Any renamed or removed field in these calls makes
		// getDeclaredField throw, which fails every test in setUp.
		reset(Class.forName("sdk.com.Joyreach.Update.data.UpdatePrefs"), "prefs", null);
		reset(AppConstants.class, "channelId", "");
		reset(UpdateState.class, "orientation", -1);
		reset(UpdateState.class, "clientActivity", null);
		delete(SDK_DIR);
		// Clearing the received requests lets each test count only its own traffic.
		PlatformStubServer.clearReceived();
	}

	/**
	 * Sets a static field, private or not. The value must suit the field's type, for example an
	 * Integer for orientation.
	 */
	private static void reset(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/**
	 * Deletes depth-first because File.delete fails on a non-empty directory. listFiles returns
	 * null for a plain or missing file, which ends the recursion.
	 */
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
		waitFor(what, 30, cond);
	}

	/**
	 * Alternates 100 ms of simulated main-looper time with 50 ms of real sleep, so both posted
	 * main-thread work and real background threads advance. The condition runs on the test thread
	 * after each idle.
	 */
	private static void waitFor(String what, int seconds, Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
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

	/**
	 * Drains every started-activity intent each round and keeps the last one for the class. Other
	 * intents started meanwhile are consumed, so later getNextStartedActivity calls no longer see
	 * them. The string form serves UpdateState.clientActivity, which holds a class name.
	 */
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

	/**
	 * Marks the bundled resources as already copied at version 1, so the check screen starts from
	 * a later-run state instead of copying res.zip.
	 */
	private void markResourcesCopied() {
		ResourceDatabase db = ResourceDatabase.getInstance(app);
		db.setConfigValue("update_key_resource_version", "1");
		db.setConfigValue("update_key_has_copy_res", "true");
	}

	/** 服务按真实方式创建，绑定时交出它自己的binder */
	private void bindable(Class<? extends Service> type) {
		// The service is created but not started; binding to its component then connects to this
		// instance's own binder.
		Service s = Robolectric.buildService(type).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), s.onBind(null));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String resDir() {
		return DownloadNotifier.getResDir(PKG);
	}

	// 启动画面保存资源版本，安排每3小时的检查，10秒后打开检查界面
	@Test
	public void splashSeedsVersionSchedulesCheckAndOpensCheckScreen() throws Exception {
		// setup takes the splash through create, start and resume.
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertEquals("1", ResourceDatabase.getInstance(app).getConfigValue("update_key_resource_version"));
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// 3 × 60 × 60 × 1000 = 10,800,000 ms between scheduled checks.
		assertEquals(3 * 60 * 60 * 1000L, shadowOf(am).getNextScheduledAlarm().interval);
		// Nothing starts until the 10 seconds of looper time below have passed.
		assertNull(shadowOf(app).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(CheckUpdateActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	// 10秒内离开又回来，检查界面只打开一次
	@Test
	public void splashLeftAndResumedOpensCheckScreenOnce() throws Exception {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// Pause and resume come at 5 s, then 20 s more run. A resume that posted a second delayed
		// start would make the count below 2.
		splash.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		int opened = 0;
		Intent i;
		while ((i = shadowOf(app).getNextStartedActivity()) != null) {
			if (CheckUpdateActivity.class.getName().equals(i.getComponent().getClassName())) {
				opened++;
			}
		}
		assertEquals(1, opened);
	}

	// 拷贝res.zip出错（资源目录处是个文件）时不记为已拷贝，不发请求，显示错误对话框5
	@Test
	public void failedFirstCopyIsNotMarkedAndShowsError() throws Exception {
		DownloadNotifier.getInstance(app);
		new File(resDir()).getParentFile().mkdirs();
		// An empty file sits where the resource directory belongs, so copying res.zip into it
		// fails.
		new FileWriter(resDir()).close();
		final Activity screen = Robolectric.buildActivity(CheckUpdateActivity.class).setup().get();
		waitFor("dialog 5", new Callable<Boolean>() {
			public Boolean call() {
				return Integer.valueOf(5).equals(shadowOf(screen).getLastShownDialogId());
			}
		});
		// An empty value means the copy was not recorded.
		assertEquals("", ResourceDatabase.getInstance(app).getConfigValue("update_key_has_copy_res"));
		assertEquals(0, PlatformStubServer.received(GetUpdateResReq.class).size());
	}

	// 首次运行记录res.zip的文件，资源列表打开下载界面，文件落地、版本保存、进入客户端界面
	@Test
	public void firstRunRecordsResZipThenDownloadsListedResources() throws Exception {
		// No markResourcesCopied here, so this is a first run that copies res.zip before asking
		// for updates.
		bindable(DownloadResService.class);
		Robolectric.buildActivity(CheckUpdateActivity.class).setup();
		Intent download = nextActivity(DownloadActivity.class);
		ArrayList<String> names = new ArrayList<String>();
		for (FileEntry e : ResourceDatabase.getInstance(app).getAllResources()) {
			names.add(e.getName());
		}
		for (String f : new String[] { "/img/readme.txt", "/config/version.txt", "/data/welcome.txt" }) {
			// Records hold full paths under the resource directory, and each file must exist on
			// disk.
			assertTrue(names + " " + f, names.contains(resDir() + f));
			assertTrue(new File(resDir() + f).isFile());
		}
		assertEquals("true", ResourceDatabase.getInstance(app).getConfigValue("update_key_has_copy_res"));
		GetUpdateResResp res = (GetUpdateResResp) download.getSerializableExtra("com.Joyreach.Update.info");
		// The stub server answers with resource version 2, which reaches the download screen
		// through the intent extra.
		assertEquals(2, res.getResVer());

		// 已记录的旧版本文件下载后记为新版本
		ResourceDatabase.getInstance(app).insertResource(resDir() + "/res/jr_level.cfg", "jr_level.cfg", 1);
		// The version-1 record exists before the screen starts, so the download has to update it
		// rather than insert a new one.
		final Activity screen = Robolectric.buildActivity(DownloadActivity.class, download).setup().get();
		// Two files are queued, jr_notice.txt and jr_level.cfg, and both are checked on disk
		// below.
		assertEquals("0/2", text(screen, AppResources.IdRes.jr_tv_progress));
		// Reaching the client activity marks the end of the download.
		nextActivity(UpdateState.clientActivity);
		assertEquals(2, ResourceDatabase.getInstance(app).getResource(resDir() + "/res/jr_level.cfg").getVersion());
		assertTrue(new File(resDir() + "/res/jr_notice.txt").isFile());
		assertTrue(new File(resDir() + "/res/jr_level.cfg").isFile());
		assertEquals("2", ResourceDatabase.getInstance(app).getConfigValue("update_key_resource_version"));
		assertTrue(screen.isFinishing());
	}

	// 较新的模块打开选择界面（标题、提示），立即更新下载APK，MD5通过后打开安装并上报
	@Test
	public void newerModuleChooseScreenThenApkDownloadsAndInstalls() throws Exception {
		markResourcesCopied();
		bindable(DownloadAPKService.class);
		Robolectric.buildActivity(CheckUpdateActivity.class).setup();
		Intent choose = nextActivity(ChooseUpdateDialogActivity.class);
		// The request reports the installed module at version 1.
		assertEquals(1, PlatformStubServer.received(GetUpdateModReq.class).get(0).getModInfo()[0].getModVer());
		Activity screen = Robolectric.buildActivity(ChooseUpdateDialogActivity.class, choose).setup().get();
		assertEquals("发现新版本", text(screen, AppResources.IdRes.jr_tv_title));
		assertEquals("新版本修正了若干问题，建议立即更新。", text(screen, AppResources.IdRes.jr_tv_msg));
		// Under this policy the right button offers update-later, and the left one starts the
		// update.
		assertEquals(app.getString(AppResources.StringRes.jr_update_dialog_update_later), text(screen, AppResources.IdRes.jr_btn_right));
		screen.findViewById(AppResources.IdRes.jr_btn_left).performClick();
		Intent download = nextActivity(DownloadActivity.class);
		Robolectric.buildActivity(DownloadActivity.class, download).setup();
		final Intent[] installer = new Intent[1];
		waitFor("installer", new Callable<Boolean>() {
			public Boolean call() {
				Intent i = shadowOf(app).getNextStartedActivity();
				if (i != null && Intent.ACTION_VIEW.equals(i.getAction())) {
					installer[0] = i;
				}
				return installer[0] != null && PlatformStubServer.received(DownloadLogReq.class).size() > 0;
			}
		});
		// The APK is saved under the package name plus _r2, after the version 2 served by the
		// stub.
		File apk = new File(DownloadNotifier.getApkDir(PKG), PKG + "_r2.apk");
		assertEquals(apk.getPath(), installer[0].getData().getPath());
		assertTrue(apk.isFile());
		// Result 0 in the download log marks success.
		assertEquals(0, PlatformStubServer.received(DownloadLogReq.class).get(0).getNotifyInfos().get(0).getResult());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The APK download leaves notification 10087 posted.
		assertNotNull(shadowOf(nm).getNotification(10087));
	}

	// 服务器上的模块版本与请求相同时不显示选择界面，接着检查资源
	@Test
	public void equalModuleVersionGoesOnToResources() throws Exception {
		// Copies the stub data to a temp directory with modVer rewritten from 2 to 1, matching the
		// version the client sends. The stub server reads from that directory until the finally
		// block.
		File dir = Files.createTempDirectory("stubdata").toFile();
		File data = new File("stubs/data");
		String props = new String(Files.readAllBytes(new File(data, "platform.properties").toPath()), "UTF-8");
		Files.write(new File(dir, "platform.properties").toPath(),
				props.replace("Joyreach.modVer=2", "Joyreach.modVer=1").getBytes("UTF-8"));
		Files.copy(new File(data, "sdk.com.Joyreach-2.apk").toPath(), new File(dir, "sdk.com.Joyreach-2.apk").toPath());
		StubAnswers.setDataDir(dir);
		try {
			markResourcesCopied();
			// 记录过、文件已不在的资源按资源目录下的路径报为缺少
			DownloadNotifier.getInstance(app);
			ResourceDatabase.getInstance(app).insertResource(resDir() + "/img/gone.txt", "gone.txt", 1);
			Robolectric.buildActivity(CheckUpdateActivity.class).setup();
			nextActivity(DownloadActivity.class);
			assertEquals(1, PlatformStubServer.received(GetUpdateResReq.class).size());
			// The missing file is reported relative to the resource directory, not by the full
			// path it was recorded under.
			assertEquals("/img/gone.txt", PlatformStubServer.received(GetUpdateResReq.class).get(0).getMissFile()[0].getName());
			// Going on to resources sets update type 1.
			assertEquals(1, UpdateManager.getInstance(app).getUpdateType());
		} finally {
			StubAnswers.setDataDir(null);
			delete(dir);
		}
	}

	// 下载类型2在后台下载并通知；已下载的APK再打开选择界面时直接安装
	@Test
	public void backgroundDownloadThenInstallDownloadedApk() throws Exception {
		markResourcesCopied();
		Robolectric.buildActivity(CheckUpdateActivity.class).setup();
		// Download type 2 is added to the choose-screen intent to select the background download.
		final Intent choose = nextActivity(ChooseUpdateDialogActivity.class).putExtra("update_bundle_download_type", 2);
		Activity screen = Robolectric.buildActivity(ChooseUpdateDialogActivity.class, choose).setup().get();
		screen.findViewById(AppResources.IdRes.jr_btn_left).performClick();
		// The choose screen closes at once instead of opening a download screen.
		assertTrue(screen.isFinishing());
		final File apk = new File(DownloadNotifier.getApkDir(PKG), PKG + "_r2.apk");
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("apk", new Callable<Boolean>() {
			public Boolean call() {
				// Waits for both the downloaded file and a posted notification.
				return apk.isFile() && shadowOf(nm).size() > 0;
			}
		});
		// Reopening with the same intent finds the downloaded APK and relabels the left button
		// Install.
		screen = Robolectric.buildActivity(ChooseUpdateDialogActivity.class, choose).setup().get();
		assertEquals(app.getString(AppResources.StringRes.jr_install), text(screen, AppResources.IdRes.jr_btn_left));
		screen.findViewById(AppResources.IdRes.jr_btn_left).performClick();
		// Tapping it starts the installer directly on that file.
		assertEquals(apk.getPath(), shadowOf(app).getNextStartedActivity().getData().getPath());
	}

	// MD5不符的APK被删除，不安装，上报失败
	@Test
	public void apkWithWrongMd5IsRefused() throws Exception {
		bindable(DownloadAPKService.class);
		GetUpdateModResp mod = new GetUpdateModResp();
		FileLocationInfoExt loc = new FileLocationInfoExt();
		loc.setModVer(2);
		loc.setFileUrl("http://update.example:8300/files/sdk.com.Joyreach-2.apk");
		// This verify code does not match the served file's MD5, so the check after download
		// fails.
		loc.setFileVerifyCode("00000000000000000000000000000000");
		mod.setFileLocationInfos(new ArrayList<FileLocationInfoExt>(Arrays.asList(loc)));
		// 下载界面在最前：失败时显示失败对话框
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app, DownloadActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(top));
		// The download screen is given the module response directly, without the check and choose
		// screens.
		final Activity screen = Robolectric.buildActivity(DownloadActivity.class, new Intent().putExtra("com.Joyreach.Update.info", mod)).setup().get();
		waitFor("download log", new Callable<Boolean>() {
			public Boolean call() {
				// Dialog 4 is the failure dialog, shown because the download screen is on top.
				return PlatformStubServer.received(DownloadLogReq.class).size() > 0 && Integer.valueOf(4).equals(shadowOf(screen).getLastShownDialogId());
			}
		});
		// Result 1 in the download log marks the failure.
		assertEquals(1, PlatformStubServer.received(DownloadLogReq.class).get(0).getNotifyInfos().get(0).getResult());
		assertFalse(new File(DownloadNotifier.getApkDir(PKG), PKG + "_r2.apk").exists());
		Intent i;
		// No install intent was started.
		while ((i = shadowOf(app).getNextStartedActivity()) != null) {
			assertFalse(Intent.ACTION_VIEW.equals(i.getAction()));
		}
	}

	// 下载服务连接前点“开始”，按钮不变成“暂停”
	@Test
	public void startTappedBeforeServiceConnectsKeepsButton() throws Exception {
		// No bindable here, so the download service never connects.
		GetUpdateModResp mod = new GetUpdateModResp();
		FileLocationInfoExt loc = new FileLocationInfoExt();
		loc.setModVer(2);
		mod.setFileLocationInfos(new ArrayList<FileLocationInfoExt>(Arrays.asList(loc)));
		Activity screen = Robolectric.buildActivity(DownloadActivity.class, new Intent().putExtra("com.Joyreach.Update.info", mod)).setup().get();
		screen.findViewById(AppResources.IdRes.jr_btn_update).performClick();
		// The button still reads Start after the tap.
		assertEquals(app.getString(AppResources.StringRes.jr_start), text(screen, AppResources.IdRes.jr_btn_update));
	}

	// 保存的渠道号与清单不同时向服务器询问并保存回答
	@Test
	public void differingChannelIdAsksServerAndSavesAnswer() throws Exception {
		SDK_DIR.mkdirs();
		// The saved channel config differs from the manifest's channel id.
		FileWriter w = new FileWriter(new File(SDK_DIR, "jrinfo.cfg"));
		w.write("channelid=old_channel\n");
		w.close();
		final boolean[] done = new boolean[1];
		AbstractUpdateActivity.init(app, new UpdateCallback() {
			public void onFinished() {
				done[0] = true;
			}
		});
		waitFor("channel", new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		});
		GetChannelReq req = PlatformStubServer.received(GetChannelReq.class).get(0);
		assertEquals("old_channel", req.getConfigChannelId());
		// The request carries both ids, and the server's answer, jr_channel_01, is stored in
		// AppConstants and in the config file.
		assertEquals("jr_channel_01", req.getApkChannelId());
		assertEquals("jr_channel_01", AppConstants.channelId);
		assertEquals("jr_channel_01", DeviceInfo.getChannelIdConfig(PKG));
	}

	// 没有要下载的资源时启动客户端界面
	@Test
	public void emptyResourceListStartsClientActivity() throws Exception {
		markResourcesCopied();
		// With version 2 stored and readme.txt already at 2, the server's list leaves nothing to
		// download.
		ResourceDatabase.getInstance(app).setConfigValue("update_key_resource_version", "2");
		ResourceDatabase.getInstance(app).insertResource(resDir() + "/img/readme.txt", "readme.txt", 2);
		UpdateManager.getInstance(app).setUpdateType(1);
		Activity screen = Robolectric.buildActivity(CheckUpdateActivity.class).setup().get();
		Intent client = nextActivity(UpdateState.clientActivity);
		// The flags must be exactly FLAG_ACTIVITY_CLEAR_TOP, with no other flag set.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, client.getFlags());
		assertTrue(screen.isFinishing());
	}

	// 对话框样式的检查与下载
	@Test
	public void dialogVariantChecksAndDownloadsResources() throws Exception {
		markResourcesCopied();
		bindable(DownloadResService.class);
		Robolectric.buildActivity(UpdateCheckUpdateDialogActivity.class,
				new Intent().putExtra("update_bundle_update_mode", 1)).setup();
		Intent download = nextActivity(UpdateDownloadDialogActivity.class);
		final Activity screen = Robolectric.buildActivity(UpdateDownloadDialogActivity.class, download).setup().get();
		waitFor("finished", new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		assertTrue(new File(resDir() + "/res/jr_notice.txt").isFile());
		assertEquals("2", ResourceDatabase.getInstance(app).getConfigValue("update_key_resource_version"));
	}

	// 策略3不显示选择界面，直接回到资源检查
	@Test
	public void policy3SkipsChooseScreen() throws Exception {
		// Policy 3 reopens the check screen at once, with update type 1, without any button press.
		Activity screen = chooseScreen(3);
		assertEquals(CheckUpdateActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, UpdateManager.getInstance(app).getUpdateType());
		assertTrue(screen.isFinishing());
	}

	// 策略2“以后再说”接着检查资源；策略1“取消”只关闭
	@Test
	public void chooseScreenLaterGoesOnAndCancelCloses() throws Exception {
		Activity screen = chooseScreen(2);
		// Under policy 2 the right button is Later, and it reopens the check screen.
		screen.findViewById(AppResources.IdRes.jr_btn_right).performClick();
		assertEquals(CheckUpdateActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, UpdateManager.getInstance(app).getUpdateType());
		screen = chooseScreen(1);
		// Under policy 1 the right button is Cancel, which only closes the screen.
		assertEquals(app.getString(AppResources.StringRes.jr_dialog_cancel), text(screen, AppResources.IdRes.jr_btn_right));
		screen.findViewById(AppResources.IdRes.jr_btn_right).performClick();
		assertTrue(screen.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/**
	 * Opens the choose screen on a module response with one version-2 location and the given
	 * policy. This screen reads the response from update_bundle_update_apk_info, not from the key
	 * the download screen uses.
	 */
	private Activity chooseScreen(int policy) {
		GetUpdateModResp mod = new GetUpdateModResp();
		FileLocationInfoExt loc = new FileLocationInfoExt();
		loc.setModVer(2);
		loc.setUpdatePolicy(policy);
		mod.setFileLocationInfos(new ArrayList<FileLocationInfoExt>(Arrays.asList(loc)));
		return Robolectric.buildActivity(ChooseUpdateDialogActivity.class,
				new Intent().putExtra("update_bundle_update_apk_info", mod)).setup().get();
	}

	// 初始版本（res_init_version）及以下的文件不下载（解压失败的除外）；地址为根地址 + "/公共路径/" + 文件名
	@Test
	public void filesAboveInitVersionQueuedWithJoinedPaths() throws Exception {
		// With init version 1, a (version 1) is queued only because it failed to unpack, and b (2)
		// and c (3) are newer. d (1) is skipped, which gives 0/3.
		assertEquals(1, UpdateManager.getInstance(app).getInitVersion());
		String[] got = resServiceStandIn();
		UpdateManager.getInstance(app).setUpdateType(1);
		GetUpdateResResp res = new GetUpdateResResp();
		res.setResVer(3);
		res.setRootUrl("http://h/files/");
		res.setFileLocationInfos(new ArrayList<ResLocationInfo>(Arrays.asList(location("res", "a", 1, "b", 2),
				location("/img/", "c", 3, "d", 1))));
		// 解压失败的文件（完整路径）即使版本不高于初始版本也要下载；不在列表中的 d 仍跳过
		ArrayList<String> failed = new ArrayList<String>(Arrays.asList(
				DownloadNotifier.getInstance(app).getResDir(app.getPackageName()) + "/res/a"));
		Activity screen = Robolectric.buildActivity(DownloadActivity.class, new Intent()
				.putExtra("com.Joyreach.Update.info", res).putExtra("update_bundle_uncompress_fail_files", failed))
				.setup().get();
		// One second of looper time lets the bind connect and the screen hand over its lists.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("0/3", text(screen, AppResources.IdRes.jr_tv_progress));
		// Common paths are turned into slash-wrapped form, so res becomes /res/ and /img/ stays as
		// it is. Each URL is the root plus path plus name, and every entry ends with #J#.
		assertEquals("http://h/files/res/a#J#http://h/files/res/b#J#http://h/files/img/c#J#", got[0]);
		assertEquals("/res/#J#/res/#J#/img/#J#", got[1]);
		assertEquals("a#J#b#J#c#J#", got[2]);
	}

	/** 资源服务的替身：不在下载，版本未到；记下最近一次交给它的三个列表 */
	private String[] resServiceStandIn() {
		// isRunning and hasResourceVersion both return false, so the screen goes on to
		// startDownload, whose string arguments are kept in got.
		final String[] got = new String[3];
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadResService.class),
				new DownloadResServiceCallback.DownloadResServiceCallbackStub() {
					public boolean isRunning() {
						return false;
					}

					public boolean hasResourceVersion(int version) {
						return false;
					}

					public void startDownload(int version, String urls, String dirs, String names) {
						got[0] = urls;
						got[1] = dirs;
						got[2] = names;
					}
				});
		return got;
	}

	// 进度2/5后恢复两次（其间没有新进度），两个下载界面都只交出未完成的3个文件；确认取消时停止资源服务
	@Test
	public void resumedResourceScreensKeepPendingFilesAndCancelStopsService() throws Exception {
		String[] got = resServiceStandIn();
		UpdateManager.getInstance(app).setUpdateType(1);
		GetUpdateResResp res = new GetUpdateResResp();
		res.setResVer(3);
		res.setRootUrl("http://h/files/");
		// Five files at version 2, all above the init version, so all are queued at first.
		res.setFileLocationInfos(new ArrayList<ResLocationInfo>(Arrays.asList(location("res", "a", 2, "b", 2, "c", 2, "d", 2, "e", 2))));
		ActivityController<? extends Activity> screen = null;
		// The same steps run on both screen types. screen ends up holding the dialog-style one,
		// which the cancel check uses.
		for (Class<? extends Activity> type : Arrays.asList(DownloadActivity.class, UpdateDownloadDialogActivity.class)) {
			screen = Robolectric.buildActivity(type, new Intent().putExtra("com.Joyreach.Update.info", res)).setup();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals("a#J#b#J#c#J#d#J#e#J#", got[2]);
			// Progress command 5 with 2/5 reports two of the five files done.
			app.sendBroadcast(new Intent("com.Joyreach.Update.PROGRESS").putExtra("com.Joyreach.Update.PROGRESSCMD", 5)
					.putExtra("com.Joyreach.Update.PROGRESSKEY", "2/5"));
			shadowOf(Looper.getMainLooper()).idle();
			for (int i = 0; i < 2; i++) {
				screen.pause().resume();
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				// Each resume hands over only c, d and e, the files after the two done. A second
				// resume with no new progress keeps the same three.
				assertEquals(type.getSimpleName(), "c#J#d#J#e#J#", got[2]);
			}
		}
		// Robolectric的showDialog不建对话框：直接建取消对话框1，点“确定”
		Method create = UpdateDownloadDialogActivity.class.getDeclaredMethod("onCreateDialog", int.class, Bundle.class);
		create.setAccessible(true);
		// Dialog 1 is the cancel confirmation, built by calling the two-argument onCreateDialog by
		// reflection.
		AlertDialog dialog = (AlertDialog) create.invoke(screen.get(), 1, null);
		dialog.show();
		// Drains earlier stopped-service records, so the next one read comes from the tap.
		while (shadowOf(app).getNextStoppedService() != null) {
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.get().isFinishing());
		assertEquals(DownloadResService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	/**
	 * Arguments alternate a file name and an Integer version; any other order fails the casts with
	 * ClassCastException.
	 */
	private static ResLocationInfo location(String path, Object... nameVer) {
		ResLocationInfo info = new ResLocationInfo();
		info.setCommonPath(path);
		ArrayList<FileVerInfo> files = new ArrayList<FileVerInfo>();
		for (int i = 0; i < nameVer.length; i += 2) {
			FileVerInfo f = new FileVerInfo();
			f.setName((String) nameVer[i]);
			f.setVer((Integer) nameVer[i + 1]);
			files.add(f);
		}
		info.setFileVerInfo(files);
		return info;
	}

	// 没有网络：显示对话框1，不进入检查界面
	@Test
	public void missingNetworkShowsDialog1() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, the SDK sees no network.
		shadowOf(cm).setActiveNetworkInfo(null);
		// Robolectric的showDialog(id, null)只记下对话框号（它调用单参数的onCreateDialog）
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(Integer.valueOf(1), shadowOf(splash).getLastShownDialogId());
		// Even after the splash's 10 seconds, nothing starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertNull(shadowOf(app).getNextStartedActivity());
		// 检查界面同样显示对话框1，服务器的回答到来也不往下走
		markResourcesCopied();
		Activity check = Robolectric.buildActivity(CheckUpdateActivity.class).setup().get();
		assertEquals(Integer.valueOf(1), shadowOf(check).getLastShownDialogId());
		// Waits for the module request to reach the server, then runs about 2 s of looper time so
		// its answer gets handled.
		waitFor("request", new Callable<Boolean>() {
			public Boolean call() {
				return PlatformStubServer.received(GetUpdateModReq.class).size() > 0;
			}
		});
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		// The answer did not move the check screen on.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	// 时间窗口内（中午）后台服务询问模块更新并发出更新通知
	@Test
	public void backgroundCheckNotifiesInsideItsWindow() throws Exception {
		TimeZone saved = TimeZone.getDefault();
		// Picks a whole-hour zone where local time is about noon. At UTC hour 3, ((12 - 3 + 36) %
		// 24) - 12 = 9, giving GMT+09:00 and a local hour of 12. The results range from -12 to 11.
		int off = ((12 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 36) % 24) - 12;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", off)));
		try {
			// Flags 0, start id 1.
			Robolectric.buildService(CheckUpdateService.class).create().startCommand(0, 1);
			final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			// The longer 80-second wait allows for the service's random delay before it asks.
			waitFor("notification", 80, new Callable<Boolean>() {
				public Boolean call() {
					return shadowOf(nm).getNotification(10086) != null;
				}
			});
			assertEquals(1, PlatformStubServer.received(GetUpdateModReq.class).size());
			// A saved noon-check date records that this window's check ran.
			assertFalse(noonCheckDate().isEmpty());
		} finally {
			TimeZone.setDefault(saved);
		}
	}

	private String noonCheckDate() {
		return sdk.com.Joyreach.Update.data.UpdatePrefs.getNoonCheckDate(app);
	}

	// 设备标识文件按原样读出，换行不丢
	@Test
	public void fileIsReadToStringAsItIs() throws Exception {
		File file = File.createTempFile("lines", ".txt");
		// Chinese text and a trailing newline check both the charset and that line breaks survive.
		Files.write(file.toPath(), "第一行\nsecond\n".getBytes("UTF-8"));
		assertEquals("第一行\nsecond\n", FileUtils.readFileToString(file));
		file.delete();
	}

	// 服务在随机等待中被销毁时立即返回，不再发请求
	@Test
	public void backgroundCheckDestroyedWhileWaitingStopsAtOnce() throws Exception {
		TimeZone saved = TimeZone.getDefault();
		int off = ((12 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 36) % 24) - 12;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", off)));
		try {
			long start = System.currentTimeMillis();
			// Destroyed right after start, while the service is still in its random wait.
			Robolectric.buildService(CheckUpdateService.class).create().startCommand(0, 1).destroy();
			// Returning within 5 s, with no date saved and no request sent, shows the service
			// stopped at once.
			assertTrue(System.currentTimeMillis() - start < 5000);
			assertTrue(noonCheckDate().isEmpty());
			assertEquals(0, PlatformStubServer.received(GetUpdateModReq.class).size());
		} finally {
			TimeZone.setDefault(saved);
		}
	}

	// 资源文件下载中销毁服务不等下载结束
	@Test
	public void resourceServiceDestroyedDuringDownloadReturnsAtOnce() throws Exception {
		// Bound to any free port and never read from, so a download from it gets no answer and
		// stays in progress.
		ServerSocket silent = new ServerSocket(0);
		try {
			ServiceController<DownloadResService> service = Robolectric.buildService(DownloadResService.class).create();
			// The lists are #J#-terminated strings of URLs, directories and names, in the form the
			// resource screens pass them.
			DownloadResServiceCallback.DownloadResServiceCallbackStub.asInterface(service.get().onBind(null))
					.startDownload(2, "http://127.0.0.1:" + silent.getLocalPort() + "/files/slow.txt#J#", "/res/#J#", "slow.txt#J#");
			// Half a second lets the download begin before destroy.
			Thread.sleep(500);
			long start = System.currentTimeMillis();
			service.destroy();
			assertTrue(System.currentTimeMillis() - start < 2000);
		} finally {
			silent.close();
		}
	}

	// 续传时服务器不理会Range、从头发来整个文件：文件从头写，MD5通过
	@Test
	public void apkResumeFromServerIgnoringRangeStartsOver() throws Exception {
		final byte[] body = Files.readAllBytes(new File("stubs/data/sdk.com.Joyreach-2.apk").toPath());
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				// Always answers 200 with the whole file, whatever Range header the client sends.
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
				ex.close();
			}
		});
		server.start();
		try {
			Service s = Robolectric.buildService(DownloadAPKService.class).create().get();
			File dir = new File(DownloadNotifier.getApkDir(PKG));
			dir.mkdirs();
			// A .tmp holding the first 100 bytes makes the service try to resume from byte 100.
			Files.write(new File(dir, PKG + "_r2.tmp").toPath(), Arrays.copyOf(body, 100));
			DownloadApkServiceCallback.DownloadApkServiceCallbackStub.asInterface(s.onBind(null)).startDownload(1, 2, PKG,
					"http://127.0.0.1:" + server.getAddress().getPort() + "/files/a.apk", "n", "v", "d",
					PackageUtil.computeMd5("stubs/data/sdk.com.Joyreach-2.apk"));
			waitFor("download log", new Callable<Boolean>() {
				public Boolean call() {
					return PlatformStubServer.received(DownloadLogReq.class).size() > 0;
				}
			});
			assertEquals(0, PlatformStubServer.received(DownloadLogReq.class).get(0).getNotifyInfos().get(0).getResult());
			// The final APK equals the whole file, so the 100 partial bytes were not kept in front
			// of it.
			assertTrue(Arrays.equals(body, Files.readAllBytes(new File(dir, PKG + "_r2.apk").toPath())));
		} finally {
			server.stop(0);
		}
	}

	// 资源数据库：打开失败后下次调用重新打开；空值的键设为非空后读到新值
	@Test
	public void resourceDatabaseReopensAfterFailureAndReplacesEmptyValue() throws Exception {
		File path = app.getDatabasePath("Joyreach");
		path.delete();
		// A directory at the database path makes the first open fail.
		path.mkdirs();
		ResourceDatabase.getInstance(app);
		// Removing the empty directory lets the next getInstance call open the database afresh.
		path.delete();
		ResourceDatabase db = ResourceDatabase.getInstance(app);
		db.setConfigValue("k", "");
		// Replacing an empty value with a non-empty one must take effect.
		db.setConfigValue("k", "v");
		assertEquals("v", db.getConfigValue("k"));
	}

	// 解压出错（资源目录不可写）后不再报告正在解压
	@Test
	public void failedUncompressEndsUncompressing() throws Exception {
		DownloadNotifier.getInstance(app);
		File dir = new File(resDir());
		dir.getParentFile().mkdirs();
		// A file where the resource directory belongs makes unpacking fail.
		dir.createNewFile();
		try {
			UpdateManager.getInstance(app).uncompressResources(null);
			// Reached only if uncompressResources returned normally.
			throw new AssertionError("uncompressed into a file");
		} catch (IOException e) {
			// After the IOException, the manager no longer reports unpacking in progress.
			assertFalse(UpdateManager.getInstance(app).isUncompressing());
		}
	}
}
