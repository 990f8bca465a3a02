/*
 * Each call returns a new NetworkManager for the given protocol type.
 */
package sdk.com.Joyreach.net;

public final class TransportFactory {
	static Transport transport = null;

	public static Transport createTransport(int protocolType) {
		return new NetworkManager(protocolType);
	}

}
