/*
 * Carries a request's UUID, its payload bytes, and the result code and message set when it
 * completes.
 */
package sdk.com.Joyreach.net;

import java.util.UUID;

/**
 * 请求/响应数据：标识、数据、结果码和消息
 */
public interface NetResponse {
	String getMessage();

	int getCode();

	byte[] getData();

	void setData(byte[] data);

	void setCodeAndMessage(int code, String message);

	UUID getUuid();

	void setUuid(UUID uuid);
}
