/*
 * Drives the statistics and promotion upload jobs end to end under Robolectric against
 * PlatformStubServer. Each test starts from reset singletons and an emptied stub server. Most
 * tests then start a service through its scheduled alarm and check what the server received and
 * what is left in local stores and timestamp files. A timestamp file holds either a time or the
 * success marker, and the last test pins down how readTimeStamp treats each. Tests call
 * getInstance(app) ahead of the static calls on the same class.
 */
package sdk.com.Joyreach.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import edu.weltedor.cap.download.bto.FileDownloadResult;
import edu.weltedor.cap.download.bto.xip.PromDownloadLogReq;
import edu.weltedor.cap.prom.bto.AdLogInfo;
import edu.weltedor.cap.prom.bto.xip.GetAdsLogReq;
import edu.weltedor.cap.statistics.app.bto.AppStats;
import edu.weltedor.cap.statistics.app.bto.xip.GetAppLogReq;
import edu.weltedor.cap.statistics.sale.bto.xip.GetSaleStatisticsReq;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import sdk.com.Joyreach.promotion.manager.PromotionManager;
import sdk.com.Joyreach.promotion.service.PromSendPromDataService;
import sdk.com.Joyreach.statistics.app.cache.StatsDatabase;
import sdk.com.Joyreach.statistics.app.service.StatsAppCheckService;
import sdk.com.Joyreach.statistics.app.service.StatsAppSubmitService;
import sdk.com.Joyreach.statistics.app.upload.AppStatsManager;
import sdk.com.Joyreach.statistics.collect.adlog.AdLogStore;
import sdk.com.Joyreach.statistics.sale.data.SaleInfoStore;
import sdk.com.Joyreach.statistics.sale.report.SaleStatsReporter;
import sdk.com.Joyreach.statistics.sale.service.StatsSaleCheckService;
import sdk.com.Joyreach.statistics.settings.StatsFlags;
import sdk.com.Joyreach.statistics.settings.StatsStore;
import sdk.com.Joyreach.util.PackageUtil;
import stubs.server.PlatformStubServer;

/** 统计上报（广告日志、下载结果、应用使用、销售统计）对替身服务器，以及时间窗口和时间戳规则 */
@RunWith(RobolectricTestRunner.class)
public class StatsJobsTest {
	/**
	 * Written to a timestamp file after a successful upload, in place of a time.
	 */
	private static final String MARKER = "time_stamp_upload_success";
	/**
	 * Matches yyyy-MM-dd HH:mm:ss, the form a freshly generated timestamp takes.
	 */
	private static final String TIME = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		BgTestSupport.reset();
		PlatformStubServer.clearReceived();
		// Download URLs point at 8200, and the retry test restarts only 8300 before its upload
		// succeeds.
		PlatformStubServer.start(8200, 8300);
	}

	@After
	public void tearDown() throws Exception {
		PlatformStubServer.stop();
		BgTestSupport.reset();
	}

	/**
	 * Reads the whole private file in one read sized by available(). A missing file throws, and
	 * inside await that exception ends the test at once instead of being retried.
	 */
	private String stamp(String name) throws Exception {
		InputStream in = app.openFileInput(name);
		byte[] b = new byte[in.available()];
		in.read(b);
		in.close();
		return new String(b, "UTF-8");
	}

	private static AppStats session(String startTime) {
		AppStats s = new AppStats();
		s.setStartTime(startTime);
		s.setAppid("1");
		s.setPackagename("sdk.com.Joyreach");
		s.setVer("1");
		// A start in 2020 plus 60000 ms run time plus two minutes is long past, so this row counts
		// as stale; a row started now does not.
		s.setRunTime(60000);
		s.setCloseStatus(0);
		return s;
	}

	// 定时器启动的服务上报广告日志，成功后清除日志并记下成功标记
	@Test
	public void adLogsReachServerAndAreCleared() throws Exception {
		PromotionManager.getInstance(app);
		PromotionManager.logClick("com.example.racing", 3);
		PromotionManager.startSendPromDataTimer();
		ServiceController<PromSendPromDataService> c = BgTestSupport.fireAlarm(PromSendPromDataService.class);
		// Checked right after startCommand, before the upload completes; the marker is what
		// confirms the upload.
		assertTrue(shadowOf(c.get()).isStoppedBySelf());
		BgTestSupport.await(() -> MARKER.equals(stamp("stats_prom_ad_time_stamp")));
		List<GetAdsLogReq> got = PlatformStubServer.received(GetAdsLogReq.class);
		assertEquals(1, got.size());
		AdLogInfo log = got.get(0).getAdLogInfoList().get(0);
		assertEquals("com.example.racing", log.getPackageName());
		// logClick is recorded with action 1.
		assertEquals(1, log.getAction());
		assertTrue(AdLogStore.getInstance(app).getAllAdLogs().isEmpty());
	}

	// 服务器不可达时日志和时间戳都保留，下次连同原时间戳一起上报
	@Test
	public void adLogsKeptWhenServerFails() throws Exception {
		// Stopping the server first makes the upload fail.
		PlatformStubServer.stop();
		PromotionManager.getInstance(app);
		PromotionManager.logShow("com.example.racing", 101);
		StatsStore.getInstance(app);
		StatsStore.writeTimeStamp("stats_prom_ad_time_stamp", "2020-01-01 00:00:00");
		Robolectric.buildService(PromSendPromDataService.class).create().startCommand(0, 1);
		// A fixed wait is used because a failed upload changes nothing observable to await.
		Thread.sleep(1500);
		assertEquals(1, AdLogStore.getInstance(app).getAllAdLogs().size());
		assertEquals("2020-01-01 00:00:00", stamp("stats_prom_ad_time_stamp"));

		PlatformStubServer.start(8300);
		Robolectric.buildService(PromSendPromDataService.class).create().startCommand(0, 1);
		BgTestSupport.await(() -> MARKER.equals(stamp("stats_prom_ad_time_stamp")));
		GetAdsLogReq req = PlatformStubServer.received(GetAdsLogReq.class).get(0);
		// The retry sends the timestamp kept from the failed attempt, not the current time.
		assertEquals("2020-01-01 00:00:00", req.getUploadTime());
		assertEquals(101, req.getAdLogInfoList().get(0).getIconId());
	}

	// 从替身服务器下载应用，结束后下载结果上报到服务器
	@Test
	public void downloadResultReachesServer() throws Exception {
		// Falls back to the working directory when joyreach.basedir is not set; this is the file
		// the stub serves under /files.
		File apk = new File(System.getProperty("joyreach.basedir", "."), "stubs/data/com.example.racing-3.apk");
		PromotionManager.getInstance(app);
		// Removes any leftover APK so the download actually runs.
		PromotionManager.deleteApkFiles("com.example.racing", 3);
		// The expected MD5 comes from the same file the stub serves, so the downloaded bytes must
		// match it.
		assertNull(PromotionManager.getInstance(app).startDownload("com.example.racing", 3,
				"http://update.example:8200/files/com.example.racing-3.apk", PackageUtil.computeMd5(apk.getPath())));
		BgTestSupport.await(() -> PlatformStubServer.received(PromDownloadLogReq.class).size() == 1);
		PromDownloadLogReq req = PlatformStubServer.received(PromDownloadLogReq.class).get(0);
		FileDownloadResult r = req.getNotifyInfos().get(0);
		assertEquals("com.example.racing", r.getFileVerInfo().getName());
		assertEquals(3, r.getFileVerInfo().getVer());
		assertEquals(apk.length(), r.getFileSize());
		assertEquals(3, r.getResult());
	}

	// 定时器启动的提交服务关闭未关闭的会话、上报、删除并记下成功标记
	@Test
	public void closedAppSessionIsUploadedAndMarked() throws Exception {
		StatsDatabase.getInstance(app).saveStats(session("2020-01-01 10:00:00"));
		AppStatsManager.getInstance(app);
		AppStatsManager.scheduleAlarm();
		ServiceController<StatsAppSubmitService> c = BgTestSupport.fireAlarm(StatsAppSubmitService.class);
		BgTestSupport.await(() -> shadowOf(c.get()).isStoppedBySelf());
		AppStats up = PlatformStubServer.received(GetAppLogReq.class).get(0).getAppStatsList().get(0);
		assertEquals("2020-01-01 10:00:00", up.getStartTime());
		// Saved with close status 0 and uploaded with 2: the submit service closes the stale open
		// session before sending it.
		assertEquals(2, up.getCloseStatus());
		assertTrue(StatsDatabase.getInstance(app).getAllStats().isEmpty());
		assertEquals(MARKER, stamp("appstats_time_stamp"));
	}

	// 定时器启动的检查服务记下本次会话；应用不在前台时关闭会话、上报并取消检查定时器
	@Test
	public void checkServiceRecordsSessionThenClosesItWhenAppLeaves() throws Exception {
		AppStatsManager.getInstance(app);
		AppStatsManager.scheduleAlarm();
		ServiceController<StatsAppCheckService> c = BgTestSupport.fireAlarm(StatsAppCheckService.class);
		BgTestSupport.await(() -> shadowOf(c.get()).isStoppedBySelf());
		// The stored row's start time is the current session start kept in StatsFlags.
		assertEquals(StatsFlags.startTime, StatsDatabase.getInstance(app).getAllStats().get(0).getStartTime());
		// The second firing takes the close-and-upload path, and the await waits for that upload.
		BgTestSupport.fireAlarm(StatsAppCheckService.class);
		BgTestSupport.await(() -> !PlatformStubServer.received(GetAppLogReq.class).isEmpty());
		AppStats up = PlatformStubServer.received(GetAppLogReq.class).get(0).getAppStatsList().get(0);
		assertEquals(StatsFlags.startTime, up.getStartTime());
		// 清单的 appid、包名与版本
		assertEquals("jr_demo_app/sdk.com.Joyreach/1.0", up.getAppid() + "/" + up.getPackagename() + "/" + up.getVer());
		// 只剩每8小时的提交定时器
		List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
		// The check alarm has been cancelled, so only the submit alarm is left.
		assertEquals(1, alarms.size());
		assertEquals(StatsAppSubmitService.class.getName(), shadowOf(alarms.get(0).operation).getSavedIntent().getComponent().getClassName());
	}

	// 应用已不在前台、本次会话的记录已上报删除（没有过期记录）时，检查服务也停下
	@Test
	public void checkServiceStopsWhenAppLeftWithNothingToUpload() throws Exception {
		AppStatsManager.getInstance(app);
		AppStatsManager.scheduleAlarm();
		// statsPending false with an old startTime stands for a session already uploaded and
		// deleted. The finally restores statsPending because StatsFlags fields are static and
		// reset clears only instance fields.
		StatsFlags.statsPending = false;
		StatsFlags.startTime = "2020-01-01 10:00:00";
		try {
			ServiceController<StatsAppCheckService> c = BgTestSupport.fireAlarm(StatsAppCheckService.class);
			BgTestSupport.await(() -> shadowOf(c.get()).isStoppedBySelf());
		} finally {
			StatsFlags.statsPending = true;
		}
	}

	// 数据库打不开时查询得到空结果，不抛异常
	@Test
	public void unopenedStatsDatabaseGivesNoRows() {
		// A directory at the database path makes the database fail to open.
		app.getDatabasePath("JoyreachSDK_statistics_app").mkdirs();
		assertNull(StatsDatabase.getInstance(app).findStats(session("2020-01-01 10:00:00")));
		assertTrue(StatsDatabase.getInstance(app).getAllStats().isEmpty());
		assertTrue(StatsDatabase.getInstance(app).getUnclosedStats().isEmpty());
	}

	// 销售统计只上报一次，成功后保存
	@Test
	public void saleStatsReachServerOnce() throws Exception {
		SaleStatsReporter.getInstance(app);
		SaleStatsReporter.scheduleCheck();
		ServiceController<StatsSaleCheckService> c = BgTestSupport.fireAlarm(StatsSaleCheckService.class);
		BgTestSupport.await(() -> shadowOf(c.get()).isStoppedBySelf());
		assertEquals(1, PlatformStubServer.received(GetSaleStatisticsReq.class).size());
		assertEquals(1, SaleInfoStore.getInstance(app).getAll().size());

		// With the sale info already saved, the service stops itself at once and sends nothing, so
		// the count stays 1.
		ServiceController<StatsSaleCheckService> again = Robolectric.buildService(StatsSaleCheckService.class).create().startCommand(0, 1);
		assertTrue(shadowOf(again.get()).isStoppedBySelf());
		assertEquals(1, PlatformStubServer.received(GetSaleStatisticsReq.class).size());
	}

	// 未关闭的会话：开始+运行时间+2分钟已过的关闭并上报，未过的留待下次
	@Test
	public void onlyStaleOpenSessionsAreClosedForUpload() {
		AppStatsManager.getInstance(app);
		// Formatted like the stored start times so the two strings can be compared directly.
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		StatsDatabase.getInstance(app).saveStats(session("2020-01-01 10:00:00"));
		StatsDatabase.getInstance(app).saveStats(session(now));
		// The 2020 row is past start + 1 min + 2 min, but the row started now ends that window
		// about three minutes ahead. So only the old row is returned, and the new one remains
		// unclosed.
		ArrayList<AppStats> stale = AppStatsManager.getStaleStats();
		assertEquals(1, stale.size());
		assertEquals("2020-01-01 10:00:00", stale.get(0).getStartTime());
		ArrayList<AppStats> open = StatsDatabase.getInstance(app).getUnclosedStats();
		assertEquals(1, open.size());
		assertEquals(now, open.get(0).getStartTime());
	}

	// 时间戳：没有文件或是成功标记时换成当前时间并保存，其它值原样返回
	@Test
	public void readTimeStampReplacesMissingStampAndSuccessMarkerWithNow() throws Exception {
		StatsStore.getInstance(app);
		// With no file yet, the current time is returned and also written to the file.
		String first = StatsStore.readTimeStamp("stamp_test");
		assertTrue(first.matches(TIME));
		assertEquals(first, stamp("stamp_test"));
		// The success marker is likewise replaced by a fresh time, which is saved.
		StatsStore.writeTimeStamp("stamp_test", MARKER);
		String t = StatsStore.readTimeStamp("stamp_test");
		assertTrue(t.matches(TIME));
		assertEquals(t, stamp("stamp_test"));
		StatsStore.writeTimeStamp("stamp_test", "2020-01-01 00:00:00");
		assertEquals("2020-01-01 00:00:00", StatsStore.readTimeStamp("stamp_test"));
	}
}
