/*
 * The contract NetworkManager implements: set the connection, connect, then send requests, each
 * with a callback for its response.
 */
package sdk.com.Joyreach.net;

import sdk.com.Joyreach.net.callback.ResponseCallback;
import sdk.com.Joyreach.net.exception.NetworkException;

public interface Transport {
	void setConnection(NetConnection connection);

	void connect() throws NetworkException;

	void disconnect();

	void send(NetResponse request, ResponseCallback callback);
}
