/*
 * Lazily created process-wide singleton holding the update marker callback, which getUpdateMarker
 * returns as stored.
 */
package sdk.com.Joyreach.Update.callback;

/**
 * 更新事件的回调登记
 */
public final class EventBus {
	private static EventBus instance = null;
	private UpdateMarker updateMarker;

	private EventBus() {
	}

	public static synchronized EventBus getInstance() {
		if (instance == null) {
			instance = new EventBus();
		}
		return instance;
	}

	public final UpdateMarker getUpdateMarker() {
		return updateMarker;
	}
}
