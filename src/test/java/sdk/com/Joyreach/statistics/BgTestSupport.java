/*
 * Shared steps for Robolectric background-service tests. reset clears singleton fields by
 * reflection so the next test builds them against its own Application. await pumps the main looper
 * until a condition holds. fireAlarm starts a service from the PendingIntent of a scheduled alarm,
 * so the code under test must schedule that alarm first.
 */
package sdk.com.Joyreach.statistics;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

/** 后台服务测试的共用步骤：单例复位、等待、按定时器启动服务 */
public final class BgTestSupport {

	/** 每个测试有新的Application和数据库：这些单例在测试前后都清掉重建 */
	public static void reset() throws Exception {
		for (String name : new String[] { "statistics.collect.adlog.AdLogStore", "statistics.report.StatsReporter",
				"statistics.settings.StatsStore", "statistics.app.cache.StatsDatabase", "statistics.app.upload.AppStatsManager",
				"statistics.sale.report.SaleStatsReporter", "statistics.sale.data.SaleInfoStore", "promotion.manager.PromotionManager",
				"promotion.storage.PrefsStore" }) {
			// Each listed class must declare a static field named instance; a missing class or
			// field throws and stops the reset partway through the list.
			Field f = Class.forName("sdk.com.Joyreach." + name).getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/** 运行主线程消息，直到条件成立（最多10秒） */
	public static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling runs posted main-thread work before each check, so a condition that one idle
			// satisfies returns without sleeping.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				// fail throws an AssertionError, which is what ends the loop on timeout.
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** 找到启动该服务的定时器，用它的Intent启动服务 */
	public static <T extends Service> ServiceController<T> fireAlarm(Class<T> service) {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager am = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : am.getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			// The saved intent's explicit component is compared with the service class name, and
			// the first matching alarm wins.
			if (service.getName().equals(intent.getComponent().getClassName())) {
				// startCommand(0, 1) delivers the alarm's own intent with startId 1, as if the
				// system had started the service.
				return Robolectric.buildService(service, intent).create().startCommand(0, 1);
			}
		}
		fail("no alarm for " + service.getSimpleName());
		// Never reached because fail throws; Java still requires a return here.
		return null;
	}
}
