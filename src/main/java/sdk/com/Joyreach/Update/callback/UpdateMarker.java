package sdk.com.Joyreach.Update.callback;

/**
 * 标记接口
 */
public interface UpdateMarker {
}
