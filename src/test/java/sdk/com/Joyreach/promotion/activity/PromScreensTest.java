package sdk.com.Joyreach.promotion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import edu.weltedor.cap.prom.bto.AdLogInfo;
import edu.weltedor.cap.prom.bto.PromAppInfo;
import edu.weltedor.cap.prom.bto.PromTabPageInfo;
import edu.weltedor.cap.prom.bto.xip.GetApkReq;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import sdk.com.Joyreach.R;
import sdk.com.Joyreach.notify.DownloadNotifier;
import sdk.com.Joyreach.promotion.adapter.SelectableAppAdapter;
import sdk.com.Joyreach.promotion.apkinfo.ApkInfo;
import sdk.com.Joyreach.promotion.manager.PromGlobalState;
import sdk.com.Joyreach.promotion.manager.PromotionManager;
import sdk.com.Joyreach.promotion.widget.PromAdListLayout;
import sdk.com.Joyreach.promotion.otheracvitivy.PromPipActivity;
import sdk.com.Joyreach.promotion.service.PromShowDownloadNotifyService;
import sdk.com.Joyreach.promotion.storage.PrefsStore;
import sdk.com.Joyreach.statistics.collect.adlog.AdLogStore;
import stubs.server.PlatformStubServer;
import stubs.server.StubAnswers;

/**
 * 推广各界面从各自的入口对着进程内的替身服务器运行。
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PromScreensTest {
	private static File data;
	private static File defaultData;
	private static final File ARCHIVES = new File("/mnt/jr-prom-test");
	private static final String[] PACKAGES = { "com.example.racing", "com.example.chess", "com.pip.android", "prom" };
	private Application app;
	private ActivityController<? extends Activity> controller;

	@BeforeClass
	public static void startServer() throws Exception {
		// 替身数据加一个位置：3条广告（轮播循环）和13个应用的推荐页，及合作应用 com.pip.android
		data = Files.createTempDirectory("jr-prom-data").toFile();
		defaultData = StubAnswers.dataDir();
		for (File f : defaultData.listFiles()) {
			if (f.isFile()) {
				Files.copy(f.toPath(), new File(data, f.getName()).toPath());
			}
		}
		Writer w = new OutputStreamWriter(new FileOutputStream(new File(data, "platform.properties"), true), "UTF-8");
		w.write("\nposition.8.displayType=3\nposition.8.tabs=92\ntab.92.type=3\ntab.92.apps=chess,racing\nposition.9.displayType=1\nposition.9.tabs=90,91\ntab.90.type=4\ntab.90.apps=racing,puzzle,chess\ntab.91.type=3\n"
				+ "tab.91.apps=racing,puzzle,chess,racing,puzzle,chess,racing,puzzle,chess,racing,puzzle,chess,racing\n"
				+ "app.pip.packageName=com.pip.android\napp.pip.appName=Pip\napp.pip.ver=1\napp.pip.file=com.example.racing-3.apk\n"
				// 位置10：轮播里是下载类（actionType 1）的 Pip
				+ "app.pip.type=1\napp.pip.actionType=1\nposition.10.displayType=1\nposition.10.tabs=93,91\ntab.93.type=4\ntab.93.apps=pip\n"
				// 位置11：星型面板没有推荐标签；位置12：星型面板15个应用；位置13：2条广告（不循环）
				+ "position.11.displayType=3\nposition.11.tabs=93\nposition.12.displayType=3\nposition.12.tabs=95\ntab.95.type=3\n"
				+ "tab.95.apps=racing,puzzle,chess,racing,puzzle,chess,racing,puzzle,chess,racing,puzzle,chess,racing,puzzle,chess\n"
				+ "position.13.displayType=2\nposition.13.tabs=94\ntab.94.type=4\ntab.94.apps=racing,chess\n");
		w.close();
		StubAnswers.setDataDir(data);
		PlatformStubServer.start(8200);
	}

	@AfterClass
	public static void stopServer() {
		PlatformStubServer.stop();
		StubAnswers.setDataDir(defaultData);
		delete(data);
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// 别的测试类下载的安装包留在 /sdcard 上：先清掉，应用从“未下载”开始
		for (String p : PACKAGES) {
			delete(new File("/sdcard/.sdk.com.joyreach/" + p));
		}
	}

	@After
	public void cleanUp() {
		PromGlobalState.pendingApks = null;
		delete(ARCHIVES);
		for (String p : PACKAGES) {
			PromotionManager.getInstance(app).cancelDownload(p);
			delete(new File("/sdcard/.sdk.com.joyreach/" + p));
		}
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

	/** 运行主线程消息，直到条件成立（网络与后台线程是真的） */
	private static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private Intent nextStarted() throws Exception {
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent == null ? new Intent(app, type) : intent);
		controller = c;
		return c.setup().get();
	}

	private PromHomeActivity home(int position) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PromHomeActivity.class);
		intent.putExtra("com.Joyreach.prom.appinfo_position", position);
		final PromHomeActivity home = start(PromHomeActivity.class, intent);
		waitUntil(() -> home.findViewById(R.id.jr_ll_general_loading).getVisibility() == View.GONE);
		return home;
	}

	/** 装上一个带启动界面的包 */
	private void install(String packageName) {
		installWithoutLauncher(packageName);
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	private void installWithoutLauncher(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = 100;
		info.versionName = "1.0";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.sourceDir = "/data/app/" + packageName + ".apk";
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** 在 /mnt 下放一个安装包文件 */
	private File archive(String packageName) throws Exception {
		ARCHIVES.mkdirs();
		File f = new File(ARCHIVES, packageName + ".apk");
		new FileOutputStream(f).close();
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = "1.0";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(f.getAbsolutePath(), info);
		return f;
	}

	private PromAppInfo catalogueApp(int index) throws Exception {
		home(9);
		for (PromTabPageInfo page : PromotionManager.getInstance(app).getPromItemResp().getPromTabPageInfos()) {
			if (page.getType() == 3) {
				return page.getPromAppInfos().get(index);
			}
		}
		return null;
	}

	@Test
	public void homeShowsCarouselAndGridPagesAndCarouselWraps() throws Exception {
		PromHomeActivity home = home(9);
		assertEquals(View.VISIBLE, home.findViewById(R.id.jr_ll_home_style_1).getVisibility());
		assertEquals(3, home.adPages.length);
		// 13个应用，每页12个（密度1）：2页
		assertEquals(2, home.pageCount);
		assertEquals(2, ((android.widget.LinearLayout) home.findViewById(R.id.jr_ll_page_icons)).getChildCount());
		// 每5秒自动轮播一屏，第三次回到第一条
		for (int i = 1; i <= 3; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			assertEquals(i % 3, home.currentAdIndex);
		}
		assertEquals(0, home.adGallery.getCurrentPosition());
	}

	@Test
	public void carouselScrollsOneAdEveryFiveSecondsAfterNewDataOrResume() throws Exception {
		final PromHomeActivity home = home(9);
		// 再次收到数据：旧的轮播链先去掉
		final PromAdListLayout[] pages = home.adPages;
		home.retry();
		waitUntil(() -> home.adPages != pages);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, home.adGallery.getCurrentPosition());
		// 不足3条广告不循环：暂停再回来也不自动滚动
		final PromHomeActivity two = home(13);
		final PromAdListLayout[] twoPages = two.adPages;
		controller.pause().resume();
		waitUntil(() -> two.adPages != twoPages);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(0, two.adGallery.getCurrentPosition());
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void highDensityPagesHoldSixteen() throws Exception {
		assertEquals(1, home(9).pageCount);
	}

	@Test
	public void starPanelForDisplayType3OpensTheApp() throws Exception {
		PromHomeActivity home = home(8);
		assertEquals(View.VISIBLE, home.findViewById(R.id.jr_ll_home_style_2).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.jr_ll_home_style_1).getVisibility());
		home.findViewById(R.id.jr_iv_home_image_1).performClick();
		Intent intent = nextStarted();
		assertEquals(PromAppDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("com.example.chess", ((PromAppInfo) intent.getSerializableExtra("prom_bundle_app_info")).getPackageName());
	}

	@Test
	public void starPanelShowsWhatTheFirstTabHoldsAndIgnoresImagesWithoutApp() throws Exception {
		// 没有推荐标签、或多于14个应用，都照常显示
		PromHomeActivity empty = home(11);
		assertEquals(View.VISIBLE, empty.findViewById(R.id.jr_ll_home_style_2).getVisibility());
		assertEquals(View.VISIBLE, home(12).findViewById(R.id.jr_ll_home_style_2).getVisibility());
		// 没有应用的图：点了不做什么
		shadowOf(app).clearNextStartedActivities();
		empty.findViewById(R.id.jr_iv_home_image_1).performClick();
		home(8).findViewById(R.id.jr_iv_home_image_3).performClick();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void detailDownloadRunsToInstaller() throws Exception {
		PromAppInfo racing = catalogueApp(0);
		Intent intent = new Intent(app, PromAppDetailActivity.class).putExtra("prom_bundle_app_info", racing);
		PromAppDetailActivity detail = start(PromAppDetailActivity.class, intent);
		shadowOf(app).clearNextStartedActivities();
		detail.findViewById(R.id.jr_btn_action).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.jr_ll_download_control_bar).getVisibility());
		Intent installer = nextStarted();
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertTrue(new File(installer.getData().getPath()).isFile());
		// 记入了我的下载
		assertEquals("com.example.racing", PrefsStore.getInstance(app).getDownloadApps().get(0).getPackageName());
	}

	@Test
	public void myDownloadsListsRecordedApp() throws Exception {
		PromAppInfo chess = catalogueApp(2);
		PrefsStore.getInstance(app).recordAppInfo(chess);
		final PromMyDownloadActivity downloads = start(PromMyDownloadActivity.class, null);
		final ListView list = (ListView) downloads.findViewById(R.id.jr_lv_download_list);
		waitUntil(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(chess.getPackageName(), ((PromAppInfo) list.getAdapter().getItem(0)).getPackageName());
	}

	private static void layout(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
	}

	@Test
	public void myDownloadsRowShowsProgressAfterRebindAndResume() throws Exception {
		final PromAppInfo chess = catalogueApp(2);
		PrefsStore.getInstance(app).recordAppInfo(chess);
		final int others = PromotionManager.getInstance(app).getListenersByPackage(chess.getPackageName()).size();
		final PromMyDownloadActivity downloads = start(PromMyDownloadActivity.class, null);
		final ListView list = (ListView) downloads.findViewById(R.id.jr_lv_download_list);
		waitUntil(() -> list.getAdapter() != null);
		layout(list);
		// 行重新绑定后，进度显示在看得见的那一行
		((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
		layout(list);
		Bundle bundle = new Bundle();
		bundle.putString("download_handler_bundle_package_name", chess.getPackageName());
		bundle.putFloat("download_handler_bundle_progress", 50f);
		PromotionManager.getInstance(app).getHandler().obtainMessage(1, bundle).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("50.0%", ((TextView) list.getChildAt(0).findViewById(R.id.jr_tv_progress)).getText().toString());
		// 回到界面换了列表：只有新行的控件收下载消息
		final android.widget.ListAdapter old = list.getAdapter();
		controller.pause().resume();
		waitUntil(() -> list.getAdapter() != old);
		layout(list);
		assertEquals(others + 1, PromotionManager.getInstance(app).getListenersByPackage(chess.getPackageName()).size());
	}

	private Intent shortcut(PromAppInfo info) {
		return new Intent(RuntimeEnvironment.getApplication(), PromCommonShortcutActivity.class)
				.putExtra("prom_bundle_package_name", info.getPackageName()).putExtra("prom_bundle_version_code", info.getVer())
				.putExtra("prom_bundle_app_name", info.getAppName()).putExtra("prom_bundle_download_url", info.getAction())
				.putExtra("prom_bundle_md5", info.getFileVerifyCode());
	}

	@Test
	public void shortcutLaunchesInstallsOrDownloads() throws Exception {
		final PromAppInfo racing = catalogueApp(0);
		final File apk = new File(DownloadNotifier.getApkDir(racing.getPackageName()), racing.getPackageName() + "_r" + racing.getVer() + ".apk");
		shadowOf(app).clearNextStartedActivities();
		// 未下载：后台下载
		start(PromCommonShortcutActivity.class, shortcut(racing));
		waitUntil(() -> apk.isFile());
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(app).clearNextStartedActivities();
		// 已下载：安装
		start(PromCommonShortcutActivity.class, shortcut(racing));
		assertEquals(apk.getAbsolutePath(), nextStarted().getData().getPath());
		// 已安装：启动
		shadowOf(app).clearNextStartedActivities();
		install(racing.getPackageName());
		start(PromCommonShortcutActivity.class, shortcut(racing));
		assertEquals(racing.getPackageName(), nextStarted().getComponent().getPackageName());
	}

	@Test
	public void partnerAppNotInstalledAsksServerAndDownloads() throws Exception {
		PlatformStubServer.clearReceived();
		final PromPipActivity pip = start(PromPipActivity.class, null);
		waitUntil(() -> pip.findViewById(R.id.jr_btns_bar).getVisibility() == View.VISIBLE);
		assertEquals("com.pip.android", PlatformStubServer.received(GetApkReq.class).get(0).getPackageName());
		assertEquals("Pip", ((TextView) pip.findViewById(R.id.jr_tv_title)).getText().toString());
		pip.findViewById(R.id.jr_btn_right).performClick();
		assertTrue(PromotionManager.getInstance(app).getDownloadTasks().containsKey("com.pip.android"));
		final File apk = new File(DownloadNotifier.getApkDir("com.pip.android"), "com.pip.android_r1.apk");
		waitUntil(() -> apk.isFile() && !PromotionManager.getInstance(app).getDownloadTasks().containsKey("com.pip.android"));
		// 下载完成后再打开：安装已下载的包
		shadowOf(app).clearNextStartedActivities();
		final PromPipActivity again = start(PromPipActivity.class, null);
		waitUntil(() -> again.findViewById(R.id.jr_btns_bar).getVisibility() == View.VISIBLE);
		again.findViewById(R.id.jr_btn_right).performClick();
		assertEquals(apk.getAbsolutePath(), nextStarted().getData().getPath());
	}

	@Test
	public void carouselTapOnDownloadAppDownloadsInBackground() throws Exception {
		PromHomeActivity home = home(10);
		AdLogStore.getInstance(app).deleteAllAdLogs();
		home.adGallery.onGalleryTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		home.adGallery.onGalleryTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(PromShowDownloadNotifyService.class.getName(), service.getComponent().getClassName());
		// 记下的是广告点击
		AdLogInfo log = AdLogStore.getInstance(app).getAllAdLogs().get(0);
		assertEquals(1, log.getAction());
		assertEquals("com.pip.android", log.getPackageName());
		Robolectric.buildService(PromShowDownloadNotifyService.class, service).create().startCommand(0, 1);
		final File apk = new File(DownloadNotifier.getApkDir("com.pip.android"), "com.pip.android_r1.apk");
		waitUntil(() -> apk.isFile());
	}

	@Test
	public void partnerAppInstalledWithoutLauncherActivitySaysSo() throws Exception {
		installWithoutLauncher("com.pip.android");
		shadowOf(app).checkActivities(true);
		final PromPipActivity pip = start(PromPipActivity.class, null);
		waitUntil(() -> pip.isFinishing());
		assertEquals(app.getString(R.string.jr_error_can_not_find_activity), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void partnerAppInstalledLaunches() throws Exception {
		install("com.pip.android");
		final PromPipActivity pip = start(PromPipActivity.class, null);
		assertEquals("com.pip.android", nextStarted().getComponent().getPackageName());
		waitUntil(() -> pip.isFinishing());
	}

	@Test
	public void sysOptimizerHomeOpensOneKeyInstall() throws Exception {
		PromSysOptiHomeActivity opti = start(PromSysOptiHomeActivity.class, null);
		assertTrue(((TextView) opti.findViewById(R.id.jr_tv_version)).getText().toString().startsWith("v"));
		opti.findViewById(R.id.jr_rl_one_key_install).performClick();
		assertEquals(PromSysOptiOneKeyInstallActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void sysOptimizerShortcutOpensIt() {
		PrefsStore.getInstance(app).putString("prom_key_has_create_shortcut", "");
		Robolectric.buildActivity(PromSysOptiHomeActivity.class).setup().destroy();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent shortcut = sent.get(sent.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(PromSysOptiHomeActivity.class.getName(), app.getPackageManager().resolveActivity(target, 0).activityInfo.name);
		assertEquals(app.getString(R.string.jr_prom_sys_opti_app_name), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
	}

	@Test
	public void oneKeyInstallListsArchivesNotInstalledAndInstallsSelected() throws Exception {
		File missing = archive("com.example.missing");
		archive("com.example.present");
		install("com.example.present");
		final PromSysOptiOneKeyInstallActivity screen = start(PromSysOptiOneKeyInstallActivity.class, null);
		waitUntil(() -> screen.appAdapter != null);
		assertEquals(1, screen.appAdapter.getCount());
		shadowOf(app).clearNextStartedActivities();
		screen.findViewById(R.id.jr_cb_select_all).performClick();
		screen.findViewById(R.id.jr_btn_install).performClick();
		assertEquals(missing.getAbsolutePath(), nextStarted().getData().getPath());
	}

	@Test
	public void oneKeyUninstallListsInstalledAndUninstallsSelected() throws Exception {
		install("com.example.present");
		final PromSysOptiOneKeyUninstallActivity screen = start(PromSysOptiOneKeyUninstallActivity.class, null);
		waitUntil(() -> screen.appAdapter != null);
		assertEquals(1, screen.appAdapter.getCount());
		shadowOf(app).clearNextStartedActivities();
		screen.findViewById(R.id.jr_cb_select_all).performClick();
		screen.findViewById(R.id.jr_btn_uninstall).performClick();
		// 全选时先确认
		screen.confirmDialog.findViewById(R.id.jr_btn_left).performClick();
		assertEquals("com.example.present", nextStarted().getData().getSchemeSpecificPart());
	}

	@Test
	public void uninstallAndDeleteBeforeTheListLoadsAskForAChoice() {
		// 列表的任务不运行
		ShadowPausedAsyncTask.overrideExecutor(command -> { });
		start(PromSysOptiOneKeyUninstallActivity.class, null).findViewById(R.id.jr_btn_uninstall).performClick();
		assertEquals(app.getString(R.string.jr_tip_no_one_choice), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		start(PromSysOptiReleaseRoomActivity.class, null).findViewById(R.id.jr_btn_delete).performClick();
		assertEquals(app.getString(R.string.jr_tip_no_one_choice), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void checkboxTapNotifiesTheNewSelection() throws Exception {
		install("com.example.present");
		ApkInfo apk = new ApkInfo();
		apk.setPackageInfo(app.getPackageManager().getPackageInfo("com.example.present", 0));
		final SelectableAppAdapter adapter = new SelectableAppAdapter(app);
		adapter.setApps(new ArrayList<ApkInfo>(Arrays.asList(apk)));
		final List<Integer> seen = new ArrayList<Integer>();
		adapter.setSelectionListener(() -> seen.addAll(adapter.getSelectedPositions()));
		adapter.getView(0, null, new FrameLayout(app)).findViewById(R.id.jr_cb_select).performClick();
		assertEquals(Arrays.asList(0), seen);
	}

	/** 扫描每解析到一个安装包（"packageInfo=" 日志）就停下，等测试放行 */
	private static final class ScanGate extends PrintStream {
		private final Semaphore reached = new Semaphore(0);
		private final Semaphore go = new Semaphore(0);
		private volatile boolean open;

		ScanGate() {
			super(new ByteArrayOutputStream());
			ShadowLog.stream = this;
		}

		@Override
		public void println(String line) {
			if (!open && line.contains("packageInfo=")) {
				reached.release();
				go.acquireUninterruptibly();
			}
		}

		void reach() throws InterruptedException {
			assertTrue(reached.tryAcquire(20, TimeUnit.SECONDS));
		}

		void pass() {
			go.release();
		}

		void open() {
			open = true;
			go.release(100);
		}
	}

	@Test
	public void releaseRoomScanListsEachArchiveOnceOnTheUiThread() throws Exception {
		for (String p : new String[] { "com.example.a", "com.example.b", "com.example.c" }) {
			archive(p);
			install(p);
		}
		PrintStream log = ShadowLog.stream;
		ScanGate gate = null;
		try {
			// 扫描中列表只在界面线程随通知变化
			gate = new ScanGate();
			final PromSysOptiReleaseRoomActivity first = start(PromSysOptiReleaseRoomActivity.class, null);
			gate.reach();
			gate.pass();
			gate.reach();
			shadowOf(Looper.getMainLooper()).idle();
			gate.pass();
			gate.reach();
			ListView list = (ListView) first.findViewById(R.id.jr_lv_apk_info_list);
			assertEquals(list.getCount(), list.getAdapter().getCount());
			gate.open();
			waitUntil(() -> first.scanFinished);
			// 扫描中暂停再回来：旧的扫描停下，每个安装包只列一次
			gate = new ScanGate();
			final PromSysOptiReleaseRoomActivity screen = start(PromSysOptiReleaseRoomActivity.class, null);
			gate.reach();
			controller.pause().resume();
			gate.open();
			waitUntil(() -> screen.scanFinished);
			assertEquals(3, screen.appAdapter.getCount());
		} finally {
			gate.open();
			ShadowLog.stream = log;
		}
	}

	@Test
	public void releaseRoomKeepsAnArchiveItCouldNotDelete() throws Exception {
		final File present = archive("com.example.present");
		install("com.example.present");
		final PromSysOptiReleaseRoomActivity screen = start(PromSysOptiReleaseRoomActivity.class, null);
		waitUntil(() -> screen.appAdapter != null && screen.scanFinished);
		// 换成删不掉的非空目录
		present.delete();
		new File(present, "x").mkdirs();
		screen.findViewById(R.id.jr_cb_select_all).performClick();
		screen.findViewById(R.id.jr_btn_delete).performClick();
		screen.confirmDialog.findViewById(R.id.jr_btn_left).performClick();
		waitUntil(() -> !screen.progressDialog.isShowing());
		assertEquals(1, screen.appAdapter.getCount());
	}

	@Test
	public void releaseRoomListsArchivesOfInstalledAndDeletesSelected() throws Exception {
		archive("com.example.missing");
		final File present = archive("com.example.present");
		install("com.example.present");
		final PromSysOptiReleaseRoomActivity screen = start(PromSysOptiReleaseRoomActivity.class, null);
		waitUntil(() -> screen.appAdapter != null && screen.scanFinished);
		assertEquals(1, screen.appAdapter.getCount());
		screen.findViewById(R.id.jr_cb_select_all).performClick();
		screen.findViewById(R.id.jr_btn_delete).performClick();
		screen.confirmDialog.findViewById(R.id.jr_btn_left).performClick();
		waitUntil(() -> screen.appAdapter.getCount() == 0);
		assertFalse(present.exists());
	}

	@Test
	public void formatsSizesAndCounts() {
		assertEquals("512B", PromotionManager.formatSize(512));
		assertEquals("1.50K", PromotionManager.formatSize(1536));
		assertEquals("2.00M", PromotionManager.formatSize(2 * 1024 * 1024));
		assertEquals("99999", PromotionManager.formatCount(99999));
		assertEquals("12万", PromotionManager.formatCount(123456));
	}
}
