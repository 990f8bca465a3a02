package sdk.com.Joyreach.Update.manager;

/**
 * 共享的静态状态：资源版本号和资源路径
 */
public final class UpdateState {
	public static int resourceVersion = -1;
	public static String resourceDir;
}
