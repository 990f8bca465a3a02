/*
 * Holds a server host and port with a fixed read timeout of 30000 ms, which TcpTransport applies
 * as the socket's read timeout.
 */
package sdk.com.Joyreach.net;

/**
 * 服务器地址：主机、端口和读超时
 */
public final class NetConnection {
	private String host;
	private int port;
	private int readTimeout = 30 * 1000;

	public NetConnection(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public final String getHost() {
		return host;
	}

	public final int getPort() {
		return port;
	}

	public final int getReadTimeout() {
		return readTimeout;
	}
}
