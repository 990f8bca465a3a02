/*
 * Static fields shared across the process. The promotion dialog resets sessionState, sets
 * sessionMode and clears clickedIconId as it runs.
 */
package sdk.com.Joyreach.promotion.manager;

import java.util.ArrayList;

import sdk.com.Joyreach.promotion.apkinfo.ApkInfo;

/**   
 * <br>类描述: 全局状态信息。
 */
public final class PromGlobalState {
	public static short sessionState = 0;

	public static short sessionMode = 0;

	public static int clickedIconId = 0;

	public static ArrayList<ApkInfo> pendingApks;
}
