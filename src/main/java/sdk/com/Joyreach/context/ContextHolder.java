/*
 * Lazily created singleton that stores one Context. getContext returns null until setContext is
 * called, and each later call replaces the stored value.
 */
package sdk.com.Joyreach.context;

import android.content.Context;

/**
 * 保存应用上下文
 */
public final class ContextHolder {
	private static ContextHolder instance = null;
	private Context context;

	private ContextHolder() {
	}

	public static synchronized ContextHolder getInstance() {
		if (instance == null) {
			instance = new ContextHolder();
		}
		return instance;
	}

	public final Context getContext() {
		return context;
	}

	public final void setContext(Context context) {
		this.context = context;
	}
}
