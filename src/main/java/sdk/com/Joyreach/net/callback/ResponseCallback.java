/*
 * Single-method callback that receives the completed request's response.
 */
package sdk.com.Joyreach.net.callback;

import sdk.com.Joyreach.net.NetResponse;

/**
 * 请求完成（成功或失败）时的回调
 */
public interface ResponseCallback {
	void onResponse(NetResponse response);
}
