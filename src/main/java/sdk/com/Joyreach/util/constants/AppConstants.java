/*
 * Process-wide SDK values: a channel id set at run time and a fixed user id of 0.
 */
package sdk.com.Joyreach.util.constants;

/**
 * SDK 全局常量与运行时值
 */
public final class AppConstants {

	/** 当前渠道号，初始化时从配置或服务器取得 */
	public static String channelId = "";

	/** 请求、下载任务及下载上报使用的用户标识 */
	public static final int userId = 0;

	private AppConstants() {
	}
}
