/*
 * Tracks requests by UUID and drives one transport picked by transportType: 0 builds an HttpSender
 * and 1 builds a TcpTransport. setConnection must come before connect. send registers a
 * PendingRequest holding the callback and hands the bytes to the transport. Transports report back
 * through onSendError, onAck, completeRequest and completeWithData. The first two count failures
 * and resend until maxAttempts, then fail every pending request. Each entry is removed from the
 * map before its callback runs, so these paths invoke a callback at most once.
 */
package sdk.com.Joyreach.net;

import android.util.Log;

import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import sdk.com.Joyreach.net.http2.HttpSender;
import sdk.com.Joyreach.net.transport.TcpTransport;
import sdk.com.Joyreach.net.error.ErrorMessages;
import sdk.com.Joyreach.net.callback.ResponseCallback;
import sdk.com.Joyreach.net.exception.NetworkException;

public final class NetworkManager implements Transport {

	/**
	 * One counter is shared by all requests; send and a positive ack reset it to 0.
	 */
	private int attempts;
	private int maxAttempts = 3;
	private boolean connected = false;
	private AbstractTransport transport;
	private ConcurrentHashMap<UUID, PendingRequest> pending = null;
	private int transportType;
	private NetConnection connection;

	public NetworkManager(int transportType) {
		this.transportType = transportType;
		pending = new ConcurrentHashMap<UUID, PendingRequest>();
	}

	/**
	 * With maxAttempts 3, the first and second failures resend. The third clears the buffers and
	 * fails every pending request with code -103. Nothing happens while there is no transport.
	 */
	public final void onSendError() {
		if (transport != null) {
			attempts++;
			if (attempts < maxAttempts) {
				transport.resend();
			} else {
				transport.clearBuffers();
				failPending(-103,
						ErrorMessages
								.getErrorMessage(-103));
			}
		}
	}

	/**
	 * A positive ack only resets the counter. A negative ack takes the same retry path as a send
	 * error but fails with code -105.
	 */
	public final void onAck(boolean isOk) {
		if (transport != null) {
			if (isOk) {
				attempts = 0;
			} else {
				attempts++;
				if (attempts < maxAttempts) {
					transport.resend();
				} else {
					transport.clearBuffers();
					failPending(-105,
							ErrorMessages
									.getErrorMessage(-105));
				}
			}
		}
	}

	/**
	 * A uuid that is no longer pending, for example one already failed by a timeout, is silently
	 * ignored.
	 */
	public final void completeRequest(UUID uuid, int code, String message) {
		NetResponse response = new ResponseImpl();
		response.setCodeAndMessage(code, message);
		PendingRequest pr = pending.remove(uuid);
		if (pr != null) {
			pr.done = true;
			pr.callback.onResponse(response);
		}
	}

	// 通知并移除所有等待中的请求
	private void failPending(int code, String msg) {
		// Removing keys while iterating is allowed by ConcurrentHashMap's iterator. The null check
		// skips an entry that another completion path removed first.
		Iterator<UUID> iter = pending.keySet().iterator();
		while (iter.hasNext()) {
			UUID uuid = iter.next();
			PendingRequest pr = pending.remove(uuid);
			if (pr == null) {
				continue;
			}
			NetResponse response = new ResponseImpl();
			response.setCodeAndMessage(code, msg);
			pr.callback.onResponse(response);
		}
	}

	/**
	 * A success always carries code 0 and the message "success", plus the received bytes.
	 */
	public final void completeWithData(UUID uuid, byte[] data) {
		ResponseImpl response = new ResponseImpl();
		response.setCodeAndMessage(0, "success");
		response.setData(data);
		PendingRequest pr = pending.remove(uuid);
		if (pr != null) {
			pr.done = true;
			pr.callback.onResponse(response);
		}
	}

	/**
	 * 检查是否有请求超过60秒未完成
	 */
	public final void checkTimeouts() {
		// The first request found older than 60000 ms fails every pending request with -102. After
		// that the map is empty, so break ends the scan.
		if (transport != null) {
			for (Iterator<UUID> i = pending.keySet().iterator(); i.hasNext();) {
				UUID uuid = i.next();
				PendingRequest pr = pending.get(uuid);
				if (pr != null) {
					long t = System.currentTimeMillis() - pr.startTime;
					if (t > 60000) {
						Log.e("NetworkManager", "connect timeout!  " + uuid);
						transport.clearBuffers();
						failPending(-102,
								ErrorMessages
										.getErrorMessage(-102));
						break;
					}
				}
			}
		}
	}

	@Override
	public final void connect() throws NetworkException {
		// Calling connect while already connected does nothing. connected becomes true only after
		// transport.start has been reached.
		if (!connected) {
			switch (transportType) {
			case 0:
				transport = new HttpSender(this);
				break;
			case 1:
				transport = new TcpTransport(this);
				break;
			default:
				break;
			}
			// Without a prior setConnection this throws, and connected stays false.
			if (connection == null) {
				throw new NetworkException("");
			} else {
				transport.start(connection);
				connected = true;
			}

		}
	}

	@Override
	public final void setConnection(NetConnection connection) {
		this.connection = connection;
	}

	@Override
	public final void disconnect() {
		// The transport is closed and dropped, so the next connect builds a new one.
		connected = false;
		if (transport != null) {
			transport.close();
			transport = null;
		}
	}

	@Override
	public final void send(NetResponse request, ResponseCallback callback) {
		// The request's UUID is the map key, so sending the same UUID again replaces the earlier
		// callback. This needs a successful connect, because transport is used directly.
		PendingRequest pr = new PendingRequest();
		pr.callback = callback;
		pending.put(request.getUuid(), pr);
		attempts = 0;
		transport.send(request.getData(), request.getUuid());
	}

	/**
	 * startTime is taken at construction and is what checkTimeouts measures against.
	 */
	public final class PendingRequest {
		ResponseCallback callback;
		boolean done = false;
		long startTime = System.currentTimeMillis();
		int retries = 0;

		public PendingRequest() {
			startTime = System.currentTimeMillis();
		}
	}

}
