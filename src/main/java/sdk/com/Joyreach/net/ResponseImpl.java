/*
 * Holds a response's code, message, data and UUID. NetworkManager sets code and message for both
 * completions and failures, and adds data only on success. setData stores the given array
 * reference without copying it.
 */
package sdk.com.Joyreach.net;

import java.util.UUID;

public final class ResponseImpl implements sdk.com.Joyreach.net.NetResponse {
	protected byte[] data = null;
	protected UUID uuid;
	protected String message = null;
	protected int code;

	@Override
	public final String getMessage() {
		return message;
	}

	@Override
	public final int getCode() {
		return code;
	}

	@Override
	public final byte[] getData() {
		return data;
	}

	@Override
	public final void setData(byte[] data) {
		this.data = data;
	}

	@Override
	public final void setCodeAndMessage(int code, String message) {
		this.code = code;
		this.message = message;
	}

	@Override
	public final UUID getUuid() {
		return uuid;
	}

	@Override
	public final void setUuid(UUID uuid) {
		this.uuid = uuid;
	}

}
