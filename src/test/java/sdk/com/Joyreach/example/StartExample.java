/*
 * Launches one component of the app under Robolectric, follows every activity and service it
 * starts, and prints what appears on screen; it is a run to watch, not a set of assertions. run
 * looks up the named component in the manifest, lets the two download services be bound
 * in-process, and opens the start intent. It then repeats rounds of sleeping, advancing the main
 * looper 500 ms, printing anything new, and opening every intent queued in the meantime. current
 * is the activity that report reads, and shown stores each printed screen, dialog and notification
 * so that it is printed only once. DialogShadow stands in for Activity's showDialog and
 * dismissDialog so that dialogs shown by id actually appear.
 */
package sdk.com.Joyreach.example;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import sdk.com.Joyreach.Update.service.DownloadAPKService;
import sdk.com.Joyreach.Update.service.DownloadResService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 示例启动：在Robolectric下启动命令行指定的Activity或Service（默认SplashActivity），
 * 跟随它启动的Activity与Service，运行主循环，打印每个界面显示的内容。
 * mvn -q test -Dtest=StartExample [-Dstart=类名] [-Dseconds=60]
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartExample.DialogShadow.class)
public class StartExample {
	/** 像 Android 那样显示对话框：每个 id 一个，首次用 onCreateDialog(id, args) 创建，onPrepareDialog 后显示 */
	@Implements(Activity.class)
	public static class DialogShadow extends ShadowActivity {
		/**
		 * The activity this shadow belongs to; protected callbacks are called on it through
		 * reflection.
		 */
		@RealObject
		private Activity activity;
		/**
		 * Holds one dialog per id for this activity, so onCreateDialog runs only the first time an
		 * id is shown.
		 */
		private final Map<Integer, Dialog> dialogs = new HashMap<Integer, Dialog>();

		@Implementation
		protected boolean showDialog(int id, Bundle args) {
			Dialog dialog = dialogs.get(id);
			if (dialog == null) {
				// If onCreateDialog returns null, nothing is cached and false is returned, so the
				// next call for that id tries to create it again.
				dialog = ReflectionHelpers.callInstanceMethod(activity, "onCreateDialog", from(int.class, id), from(Bundle.class, args));
				if (dialog == null) {
					return false;
				}
				dialogs.put(id, dialog);
			}
			// onPrepareDialog runs on every show, including for a cached dialog, as it does on
			// Android.
			ReflectionHelpers.callInstanceMethod(activity, "onPrepareDialog", from(int.class, id), from(Dialog.class, dialog), from(Bundle.class, args));
			dialog.show();
			return true;
		}

		@Implementation
		protected void showDialog(int id) {
			// The one-argument form passes null args through to onCreateDialog and
			// onPrepareDialog.
			showDialog(id, null);
		}

		@Implementation
		protected void dismissDialog(int id) {
			// Only ids that were shown through showDialog can be dismissed; any other id throws.
			Dialog dialog = dialogs.get(id);
			if (dialog == null) {
				throw new IllegalArgumentException("no dialog with id " + id + " was ever shown via Activity#showDialog");
			}
			dialog.dismiss();
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final Set<Object> shown = new HashSet<Object>();
	private Activity current;
	private int toasts;

	@Test
	public void run() throws Exception {
		// Defaults to SplashActivity and 60 seconds when no -Dstart or -Dseconds property is
		// given.
		String name = System.getProperty("start", "SplashActivity");
		int seconds = Integer.getInteger("seconds", 60);
		Intent start = new Intent();
		start.setClassName(app, find(name));
		// 存储卡已挂载；每个下载服务按它自己的 intent 以本进程的绑定方式连接
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Each download service gets a freshly created instance whose onBind(null) binder is
		// returned for a bindService call whose intent names that service.
		for (Class<? extends Service> c : Arrays.asList(DownloadAPKService.class, DownloadResService.class)) {
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, c), new ComponentName(app, c),
					Robolectric.buildService(c).create().get().onBind(null));
		}
		open(start);
		// Each round sleeps 250 ms of real time and advances 500 ms of looper time; for example,
		// 60 seconds gives 120 rounds, which is 60 s on the looper and about 30 s of sleep.
		for (int i = 0; i < seconds * 2; i++) {
			Thread.sleep(250);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			report();
			Intent next;
			// Activities are taken before services, and the loop runs until both queues are empty,
			// so anything started by a component opened here is also opened in the same round.
			while ((next = shadowOf(app).getNextStartedActivity()) != null || (next = shadowOf(app).getNextStartedService()) != null) {
				open(next);
			}
		}
	}

	// 按类名或简单类名在清单中查找组件
	private String find(String name) throws Exception {
		PackageManager pm = app.getPackageManager();
		int flags = PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES;
		android.content.pm.PackageInfo info = pm.getPackageInfo(app.getPackageName(), flags);
		// A name matches if it equals the full class name or is the part after its last dot;
		// activities are checked before services, and the first match wins.
		for (ActivityInfo a : info.activities) {
			if (a.name.equals(name) || a.name.endsWith("." + name)) {
				return a.name;
			}
		}
		for (ServiceInfo s : info.services) {
			if (s.name.equals(name) || s.name.endsWith("." + name)) {
				return s.name;
			}
		}
		throw new IllegalArgumentException("not in the manifest: " + name);
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent) throws Exception {
		// Intents without a component, and classes not on the classpath, are only printed.
		if (intent.getComponent() == null) {
			System.out.println("[intent] " + intent);
			return;
		}
		Class<?> c;
		try {
			c = Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			System.out.println("[intent] " + intent);
			return;
		}
		if (Activity.class.isAssignableFrom(c)) {
			System.out.println("== Activity " + c.getSimpleName());
			// 最前的界面（代码用 getRunningTasks 查询）
			ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
			// The app queries getRunningTasks, so the task list is set to report this activity as
			// the one on top.
			top.topActivity = intent.getComponent();
			shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(top));
			// Replaces current, so from now on only the newest activity's screen is printed.
			current = Robolectric.buildActivity((Class<Activity>) c, intent).setup().get();
		} else if (Service.class.isAssignableFrom(c)) {
			System.out.println("== Service " + c.getSimpleName());
			// Creates the service and delivers one start command with flags 0 and startId 1.
			Robolectric.buildService((Class<Service>) c, intent).create().startCommand(0, 1);
		}
	}

	private void report() {
		if (current != null) {
			StringBuilder sb = new StringBuilder();
			texts(current.getWindow().getDecorView(), sb);
			// 界面内容变化时再打印
			if (shown.add(current.getClass().getSimpleName() + sb)) {
				// The key is the class name plus the collected text, so a screen is printed again
				// only when its text changes to something not seen before.
				System.out.println("   screen: " + sb);
			}
		}
		Dialog d = ShadowDialog.getLatestDialog();
		// Only the latest dialog is checked, and each instance is printed once, while it is
		// showing.
		if (d != null && d.isShowing() && shown.add(d)) {
			StringBuilder sb = new StringBuilder();
			texts(d.getWindow().getDecorView(), sb);
			System.out.println("   dialog: " + sb);
		}
		// Only the text of the newest Toast is printed, so if several were shown in one round,
		// only the last of them appears.
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
		}
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Each Notification object is printed once: title, text, and the ticker when there is one.
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			if (shown.add(n)) {
				System.out.println("   notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
						+ n.extras.getCharSequence(Notification.EXTRA_TEXT) + (n.tickerText != null ? " / " + n.tickerText : ""));
			}
		}
	}

	private static void texts(View v, StringBuilder sb) {
		// A view that is not VISIBLE is skipped along with all of its children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Non-empty text is appended in brackets, in depth-first order of the view tree.
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				sb.append('[').append(t).append(']');
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
