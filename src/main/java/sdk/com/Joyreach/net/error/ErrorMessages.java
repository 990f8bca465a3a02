/*
 * Maps the request error codes -102 to -105 to one shared network-timeout message; any other code
 * gets an empty string.
 */
package sdk.com.Joyreach.net.error;

/**
 * 产生错误消息
 */
public final class ErrorMessages {

	public static String getErrorMessage(int errorCode) {
		String message = "";
		switch (errorCode) {
			case -102 :
				message = "网络超时，请稍后重试！";
				break;
			case -103 :
				message = "网络超时，请稍后重试！";
				break;
			case -104 :
				message = "网络超时，请稍后重试！";
				break;
			case -105 : 
				message = "网络超时，请稍后重试！";
				break;
		}
		return message;
	}
}
