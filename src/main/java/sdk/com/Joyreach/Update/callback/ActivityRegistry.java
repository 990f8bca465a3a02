/*
 * Lazily created singleton that keeps the activities passed to addActivity and finishes them all
 * together.
 */
package sdk.com.Joyreach.Update.callback;

import android.app.Activity;

import java.util.LinkedList;

/**
 * 记录已打开的更新界面
 */
public final class ActivityRegistry {
	private static ActivityRegistry instance = null;
	private LinkedList<Activity> activities = new LinkedList<Activity>();

	private ActivityRegistry() {
	}

	public static synchronized ActivityRegistry getInstance() {
		if (instance == null) {
			instance = new ActivityRegistry();
		}
		return instance;
	}

	public final void addActivity(Activity activity) {
		activities.add(activity);
	}

	/** 关闭记录的界面 */
	public final void finishAll() {
		// Activities that are already finishing are skipped, so one added twice is finished only
		// once. The list is emptied afterwards.
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
