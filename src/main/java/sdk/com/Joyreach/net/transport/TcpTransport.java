/*
 * Sends queued packets over one TCP socket and reports the results to the NetworkManager. send and
 * resend schedule flushTask on a single writer thread, which connects on first use, starts the
 * reader thread and writes every queued packet. open must be called before send or resend, since
 * it creates the writer. Write and read failures go through fail, which completes every pending
 * request with one code.
 */
package sdk.com.Joyreach.net.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sdk.com.Joyreach.net.AbstractTransport;
import sdk.com.Joyreach.net.NetworkManager;
import sdk.com.Joyreach.net.error.ErrorMessages;

/**
 * TCP传输（类型1）：连接到监听地址的主机和端口，逐包写出请求，读线程按XIP协议头读取每个响应
 */
public final class TcpTransport extends AbstractTransport {
	private Socket socket = null;
	private OutputStream out = null;
	private ExecutorService writer = null;

	public TcpTransport(NetworkManager manager) {
		super(manager);
	}

	@Override
	public final void open() {
		// A single thread runs the flush tasks one at a time, so packets go out in the order send
		// queued them.
		writer = Executors.newSingleThreadExecutor();
	}

	@Override
	public final void close() {
		// started is cleared first, so the read error caused by closing the socket ends in fail
		// returning early instead of reporting errors.
		started = false;
		if (writer != null) {
			writer.shutdown();
		}
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
		}
	}

	@Override
	public final void send(byte[] data, UUID uuid) {
		synchronized (buffers) {
			buffers.add(data);
			pending.add(uuid);
		}
		writer.execute(flushTask);
	}

	@Override
	public final void resend() {
		writer.execute(flushTask);
	}

	// 在写线程中连接服务器并写出所有待发送的数据包
	private final Runnable flushTask = new Runnable() {
		@Override
		public void run() {
			// Until the transport is started, packets stay queued for a later resend.
			if (!started) {
				return;
			}
			if (socket == null) {
				try {
					Socket s = new Socket();
					s.connect(new InetSocketAddress(connection.getHost(), connection.getPort()), 5000);
					s.setSoTimeout(connection.getReadTimeout());
					out = s.getOutputStream();
					// socket is set only after the stream is ready, and the reader thread is
					// started once per connection.
					socket = s;
					new Thread(reader, "TcpTransport-reader").start();
				} catch (IOException e) {
					// 连接失败：由manager重试，三次后以-103结束
					manager.onSendError();
					return;
				}
			}
			try {
				while (true) {
					byte[] data;
					synchronized (buffers) {
						data = buffers.poll();
					}
					if (data == null) {
						break;
					}
					out.write(data);
					out.flush();
				}
			} catch (IOException e) {
				fail(-104);
			}
		}
	};

	// 读线程：每读到一个完整的包就按其标识交给manager
	private final Runnable reader = new Runnable() {
		@Override
		public void run() {
			try {
				InputStream in = socket.getInputStream();
				byte[] data;
				while (started && (data = readPacket(in)) != null) {
					synchronized (buffers) {
						pending.remove(uuid);
					}
					manager.completeWithData(uuid, data);
				}
				fail(-105);
			} catch (SocketTimeoutException e) {
				fail(-102);// 没有收到服务器响应信息
			} catch (Exception e) {
				fail(-105);// 读写过程中出现 IO 异常
			}
		}
	};

	private void fail(int code) {
		if (!started) {
			return;
		}
		Object[] uuids;
		synchronized (buffers) {
			// The pending list is copied and cleared under the lock, and the manager is called
			// outside it.
			uuids = pending.toArray();
			pending.clear();
		}
		for (Object id : uuids) {
			manager.completeRequest((UUID) id, code, ErrorMessages.getErrorMessage(code));
		}
	}
}
