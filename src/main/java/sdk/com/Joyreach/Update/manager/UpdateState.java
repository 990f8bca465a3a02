/*
 * Mutable static fields shared across classes; orientation stays -1 until something assigns it.
 */
package sdk.com.Joyreach.Update.manager;

/**
 * 共享的静态状态：界面方向和客户端界面的类名（取自raw资源config）
 */
public final class UpdateState {
	public static int orientation = -1;
	public static String clientActivity;
}
