/*
 * Posts request bodies to the server's /macs path on a thread pool and reports each outcome to the
 * NetworkManager by request id. open builds the pool, setServerAddress builds the URL, send queues
 * a PostTask and close shuts the pool down, so send needs open first and an address set before its
 * task runs. On HTTP 200 a task hands the whole response body to completeWithData; otherwise it
 * completes the request with the status or a negative error code.
 */
package sdk.com.Joyreach.net.http2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import sdk.com.Joyreach.net.AbstractTransport;
import sdk.com.Joyreach.net.NetConnection;
import sdk.com.Joyreach.net.NetworkManager;
import sdk.com.Joyreach.net.error.ErrorMessages;

public final class HttpSender extends AbstractTransport {
	URL url = null;
	ThreadPoolExecutor executor = null;
	
	public HttpSender(NetworkManager manager) {
		super(manager);
		// Static call: the Content-Type default is set on the HttpURLConnection class, not on this
		// instance.
		HttpURLConnection.setDefaultRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");
	}

	@Override
	public final void close() {
		started = false;
		// send needs open to have been called since the last close, because it runs tasks on
		// executor. Tasks already queued still run; the pool's threads then end.
		if (executor != null) {
			executor.shutdown();
		}
		executor = null;
	}

	@Override
	public final void open() {
		// Three core threads, at most six. Extra threads start only once the 20-slot queue is full
		// and end after 5 idle seconds. With six busy threads and a full queue, the oldest queued
		// task is dropped, and its request gets no completion call.
		executor = new ThreadPoolExecutor(3, 6, 5, TimeUnit.SECONDS, new ArrayBlockingQueue(20), new ThreadPoolExecutor.DiscardOldestPolicy());
	}

	@Override
	public final void resend() {
		// Rebuilds the URL from connection and passes it to the base class again.
		setServerAddress(connection);
	}

	@Override
	public final void setServerAddress(NetConnection svrAddr)
	{
		try {
			// If the URL is malformed, url keeps its previous value (null at first), while the
			// base class still receives svrAddr.
			this.url = new URL("http://" + svrAddr.getHost() + ":"
					+ svrAddr.getPort() + "/macs");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		super.setServerAddress(svrAddr);
	}

	@Override
	public final void send(byte[] data, UUID requestId)
	{		
		PostTask task = new PostTask(data);
		task.setRequestId(requestId);
		// The task reads url and connection when it runs, not when it is queued, so a later
		// setServerAddress changes where an already queued body goes.
		executor.execute(task);
	}

	final class PostTask implements Runnable {
		private byte[] body = null;
		private UUID requestId;

		public PostTask(byte[] body) {
			this.body = body;
		}

		public final void setRequestId(UUID requestId) {
			this.requestId = requestId;
		}

		@Override
		public final void run() {		
			try {
				HttpURLConnection urlConn = (HttpURLConnection) url
						.openConnection();
				urlConn.setDoInput(true);
				urlConn.setDoOutput(true);
				urlConn.setRequestProperty("Content-Length",
						String.valueOf(body.length));
				urlConn.setReadTimeout(connection.getReadTimeout());
				// The connect timeout is fixed at 5000 ms. The read timeout comes from connection.
				urlConn.setConnectTimeout(5000);

				OutputStream out = null;
				try {
					out = urlConn.getOutputStream();
				} catch (SocketTimeoutException e) {
					// Only this connect-timeout path calls onAck(false); the other failures report
					// through completeRequest alone.
					manager.onAck(false);
					int errorCode = -103;// 连接服务器超时
					manager.completeRequest(requestId,errorCode,ErrorMessages.getErrorMessage(errorCode));
					return;
				}

				out.write(body);
				out.flush();
				int status;
				try {
					status = urlConn.getResponseCode();
				} catch (SocketTimeoutException e) {
					int errorCode = -102;// 没有收到服务器响应信息
					manager.completeRequest(requestId,errorCode, ErrorMessages.getErrorMessage(errorCode));
					return;
				}

				// Any other status, other 2xx codes included, is passed on as the error code with
				// the server's reason phrase.
				if (status == HttpURLConnection.HTTP_OK) {
					int blockSize = 64 * 1024;
					int readBytes = 0;
					byte[] readBuf = new byte[blockSize];

					ByteArrayOutputStream content = new ByteArrayOutputStream(blockSize);
					InputStream stream = urlConn.getInputStream();

					try {
						// A read error ends the request with the error codes below; the bytes read
						// so far are not delivered.
						while ((readBytes = stream.read(readBuf)) > 0) {
							content.write(readBuf, 0, readBytes);
						}
					} finally {
						stream.close();
					}

					byte[] data = content.toByteArray();
					manager.completeWithData(requestId, data);
				} else {
					String responseMsg = urlConn.getResponseMessage();
					manager.completeRequest(requestId, status, responseMsg); 
				}
			} catch (SocketTimeoutException e) {
				int errorCode = -102; // 没有收到服务器响应信息
				manager.completeRequest(requestId, errorCode, ErrorMessages.getErrorMessage(errorCode));

			} catch (IOException e) {

				// Any other I/O failure, such as in openConnection or the write, gives -105.
				int errorCode = -105; // 读写过程中出现 IO 异常
				manager.completeRequest(requestId, errorCode,ErrorMessages.getErrorMessage(errorCode));

			}
		}
	}
}
