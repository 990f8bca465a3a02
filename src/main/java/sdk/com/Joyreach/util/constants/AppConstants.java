package sdk.com.Joyreach.util.constants;

/**
 * SDK 全局常量与运行时值
 */
public final class AppConstants {

	/** 当前渠道号，初始化时从配置或服务器取得 */
	public static String channelId = "";

	/** 请求及下载任务使用的用户标识 */
	public static final int userId = 0;

	/** 同一用户标识在各调用处的名称 */
	public static final int APP_KEY = userId;
	public static final int appType = userId;
	public static final int STATUS_DOWNLOADING = userId;

	public static final class Download {
		public static final int config = userId;

		private Download() {
		}
	}

	private AppConstants() {
	}
}
