package sdk.com.Joyreach.promotion.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;

import edu.weltedor.cap.prom.bto.PromAppInfo;
import edu.weltedor.cap.prom.bto.xip.GetApkCommandReq;
import edu.weltedor.cap.prom.bto.xip.GetPushReq;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import sdk.com.Joyreach.download.DownloadApkThread;
import sdk.com.Joyreach.notify.DownloadNotifier;
import sdk.com.Joyreach.promotion.activity.PromCommonShortcutActivity;
import sdk.com.Joyreach.promotion.manager.PromotionManager;
import sdk.com.Joyreach.promotion.storage.PrefsStore;
import sdk.com.Joyreach.statistics.BgTestSupport;
import sdk.com.Joyreach.util.PackageUtil;
import stubs.server.PlatformStubServer;

/** 推送通知、快捷方式、静默操作对替身服务器 */
@RunWith(RobolectricTestRunner.class)
public class PromServicesTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		BgTestSupport.reset();
		PlatformStubServer.clearReceived();
		PlatformStubServer.start(8200);
		PromotionManager.getInstance(app);
	}

	@After
	public void tearDown() throws Exception {
		PlatformStubServer.stop();
		BgTestSupport.reset();
	}

	// 推送回答保存并按条设定时器，定时器到时显示带标题的通知
	@Test
	public void pushAnswerBecomesNotificationWithItsTitle() throws Exception {
		PromotionManager.schedulePushRequest(0);
		final ServiceController<PromReqPushNotifyService> req = BgTestSupport.fireAlarm(PromReqPushNotifyService.class);
		BgTestSupport.await(() -> shadowOf(req.get()).isStoppedBySelf());
		assertEquals(1, PlatformStubServer.received(GetPushReq.class).size());
		assertEquals("true", PrefsStore.getInstance(app).getString("prom_key_has_start_push_notify"));
		final PromAppInfo pushed = PrefsStore.getInstance(app).getPromAppInfos().get(0);
		assertEquals(1, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().stream()
				.filter(a -> shadowOf(a.operation).getSavedIntent().getIntExtra("prom_bundle_push_notification_id", -1) == pushed.getId()).count());

		final ServiceController<PromShowPushNotifyService> show = BgTestSupport.fireAlarm(PromShowPushNotifyService.class);
		BgTestSupport.await(() -> shadowOf(show.get()).isStoppedBySelf());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(pushed.getId());
		assertNotNull(n);
		assertEquals(pushed.getTitle(), String.valueOf(n.tickerText));
	}

	// 推送时分今天已过时，每天的通知定时器从明天该时刻开始，不立即通知
	@Test
	public void pushNotifyForPassedTimeStartsTomorrow() throws Exception {
		Calendar past = Calendar.getInstance();
		past.add(Calendar.HOUR_OF_DAY, -1);
		long now = System.currentTimeMillis();
		PromotionManager.schedulePushNotifyAt(7, past.get(Calendar.HOUR_OF_DAY), past.get(Calendar.MINUTE));
		long at = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().getTriggerAtMs();
		assertTrue(at > now && at <= now + AlarmManager.INTERVAL_DAY);
	}

	// 定时器启动的快捷方式服务为返回的应用创建快捷方式（打开PromCommonShortcutActivity）并保存任务信息
	@Test
	public void shortcutIsCreatedForReturnedApp() throws Exception {
		PromotionManager.startShortcutTimer();
		final ServiceController<PromReqShortcutService> c = BgTestSupport.fireAlarm(PromReqShortcutService.class);
		BgTestSupport.await(() -> shadowOf(c.get()).isStoppedBySelf());
		assertNotNull(PrefsStore.getInstance(app).getTaskInfo("com.example.chess"));
		Intent open = null;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) {
				open = i.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
			}
		}
		assertEquals(PromCommonShortcutActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("com.example.chess", open.getStringExtra("prom_bundle_package_name"));
	}

	// 定时器启动的静默操作服务取得命令并执行（命令1：静默卸载已安装的所列应用），然后停止
	@Test
	public void silentCommandIsCarriedOut() throws Exception {
		PackageInfo puzzle = new PackageInfo();
		puzzle.packageName = "com.example.puzzle";
		shadowOf(app.getPackageManager()).installPackage(puzzle);
		PromotionManager.startSilentActionTimer();
		final ServiceController<PromReqSilentActionService> c = BgTestSupport.fireAlarm(PromReqSilentActionService.class);
		BgTestSupport.await(() -> shadowOf(c.get()).isStoppedBySelf());
		assertEquals(1, PlatformStubServer.received(GetApkCommandReq.class).size());
	}

	// 点按下载类推送：服务在后台下载应用，通知栏的下载通知到完成（可点按安装、自动清除）
	@Test
	public void pushTapDownloadsWithNotification() throws Exception {
		File data = new File(System.getProperty("joyreach.basedir", "."), "stubs/data/com.example.racing-3.apk");
		PromAppInfo info = new PromAppInfo();
		info.setPackageName("com.example.racing");
		info.setAppName("极速赛车");
		info.setVer(3);
		info.setAction("http://update.example:8200/files/com.example.racing-3.apk");
		info.setFileVerifyCode(PackageUtil.computeMd5(data.getPath()));
		PromotionManager.deleteApkFiles("com.example.racing", 3);
		ServiceController<PromShowDownloadNotifyService> c = Robolectric
				.buildService(PromShowDownloadNotifyService.class, new Intent().putExtra("prom_bundle_app_info", info)).create().startCommand(0, 1);
		assertTrue(shadowOf(c.get()).isStoppedBySelf());
		assertTrue(PromotionManager.getInstance(app).getDownloadTasks().containsKey("com.example.racing"));
		final File apk = new File(DownloadNotifier.getApkDir("com.example.racing"), "com.example.racing_r3.apk");
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		BgTestSupport.await(() -> apk.exists() && shadowOf(nm).getAllNotifications().stream()
				.anyMatch(n -> String.valueOf(n.tickerText).startsWith("极速赛车") && (n.flags & Notification.FLAG_AUTO_CANCEL) != 0));
		assertEquals(data.length(), apk.length());
	}

	/** 运行下载线程，返回它发出的消息（进度除外）；结束消息带结果，如"6:3" */
	private List<String> runDownload(String packageName, String url, String md5) throws Exception {
		final List<String> got = new ArrayList<String>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 6) {
					got.add("6:" + ((Bundle) msg.obj).getInt("download_handler_bundle_download_result"));
				} else if (msg.what != 1) {
					got.add(String.valueOf(msg.what));
				}
			}
		};
		DownloadApkThread task = new DownloadApkThread(app, handler, packageName, 0, 3, url, md5);
		task.start();
		task.join();
		shadowOf(Looper.getMainLooper()).idle();
		return got;
	}

	// 下载失败（服务器没有该文件、校验码不符、下载目录建不成）：只报一次失败，结束消息的结果为失败(2)
	@Test
	public void failedDownloadsEndAsFailed() throws Exception {
		String url = "http://update.example:8200/files/com.example.racing-3.apk";
		PromotionManager.deleteApkFiles("com.example.racing", 3);
		assertEquals(Arrays.asList("2", "6:2"), runDownload("com.example.racing", url.replace("racing-3", "none"), "0"));
		assertEquals(Arrays.asList("2", "6:2"), runDownload("com.example.racing", url, "0"));
		File dir = new File(DownloadNotifier.getApkDir("com.example.blocked"));
		dir.getParentFile().mkdirs();
		new FileOutputStream(dir).close();
		try {
			assertEquals(Arrays.asList("2", "6:2"), runDownload("com.example.blocked", url, "0"));
		} finally {
			dir.delete();
		}
	}

	// 续传时服务器不理会Range、回答整个文件(200)：从头重下，得到完整的文件
	@Test
	public void resumeRestartsWhenServerSendsWholeFile() throws Exception {
		File data = new File(System.getProperty("joyreach.basedir", "."), "stubs/data/com.example.racing-3.apk");
		final byte[] body = Files.readAllBytes(data.toPath());
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		try {
			PromotionManager.deleteApkFiles("com.example.racing", 3);
			File dir = new File(DownloadNotifier.getApkDir("com.example.racing"));
			dir.mkdirs();
			FileOutputStream part = new FileOutputStream(new File(dir, "com.example.racing_r3.tmp"));
			part.write(body, 0, 100);
			part.close();
			assertEquals(Arrays.asList("3", "6:3"), runDownload("com.example.racing",
					"http://127.0.0.1:" + server.getAddress().getPort() + "/racing.apk", PackageUtil.computeMd5(data.getPath())));
			assertEquals(body.length, new File(dir, "com.example.racing_r3.apk").length());
		} finally {
			server.stop(0);
		}
	}
}
