package sdk.com.Joyreach.Update.callback;

/**
 * 回调接口
 */
public interface UpdateCallback {
	/**
	 * 功能：回调方法
	 */
	void onFinished();
}
