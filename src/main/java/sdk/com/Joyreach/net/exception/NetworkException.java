/*
 * Checked exception for network connection failures; it carries only a message.
 */
package sdk.com.Joyreach.net.exception;

/**
 * 网络连接异常
 */
public class NetworkException extends Exception {
	private static final long serialVersionUID = 1L;

	public NetworkException(String message) {
		super(message);
	}
}
