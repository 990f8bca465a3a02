package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import edu.weltedor.common.serialization.protocol.xip.XipHeader;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sdk.com.Joyreach.util.codec.XipDecoder;

/**
 * 替身（stand-in）：代替SDK所连接的平台服务器（更新、账号、推广、统计服务器）。
 * TCP XIP：60200（更新/账号），6666、7777（测试模式）；HTTP POST /macs：8200、8300、8888、8887；
 * 同一HTTP端口上以 GET /files/名称 提供它所发放的文件（支持Range续传）。
 * 请求用项目自己的XipDecoder和消息类解码，回答由 {@link StubAnswers} 按请求和 stubs/data 算出。
 * 测试用 start(端口...) / stop()，received() 取得收到的请求；命令行用 main。
 */
public final class PlatformStubServer {

	private static final Map<Integer, Closeable> servers = new HashMap<Integer, Closeable>();
	private static final List<Integer> httpPorts = new ArrayList<Integer>();
	private static final List<Object> received = Collections.synchronizedList(new ArrayList<Object>());

	/** 启动给定端口（不给则全部）：60200、6666、7777为TCP，其余为HTTP；已在运行的端口不动 */
	public static synchronized void start(int... ports) throws IOException {
		if (ports.length == 0) {
			ports = new int[] { 60200, 6666, 7777, 8200, 8300, 8888, 8887 };
		}
		for (int port : ports) {
			if (servers.containsKey(port)) {
				continue;
			}
			if (port == 60200 || port == 6666 || port == 7777) {
				startTcp(port);
			} else {
				startHttp(port);
			}
		}
	}

	public static synchronized void stop() {
		for (Closeable c : servers.values()) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
		servers.clear();
		httpPorts.clear();
	}

	/** 收到的全部请求（解码后的消息对象），按到达顺序 */
	public static List<Object> received() {
		synchronized (received) {
			return new ArrayList<Object>(received);
		}
	}

	/** 收到的某一类请求 */
	public static <T> List<T> received(Class<T> type) {
		List<T> list = new ArrayList<T>();
		for (Object o : received()) {
			if (o.getClass() == type) {
				list.add(type.cast(o));
			}
		}
		return list;
	}

	public static void clearReceived() {
		received.clear();
	}

	/** 发放文件的URL：http://update.example:端口/files/名称，端口为最先启动的HTTP端口（没有则启动8300） */
	static synchronized String fileUrl(String name) throws IOException {
		if (httpPorts.isEmpty()) {
			startHttp(8300);
		}
		return "http://update.example:" + httpPorts.get(0) + "/files/" + name;
	}

	/** 在任一端口（0为空闲端口）启动TCP XIP服务，返回端口 */
	public static synchronized int startTcp(int port) throws IOException {
		final ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress(port));
		port = ss.getLocalPort();
		servers.put(port, ss);
		Thread t = new Thread("stub-tcp-" + port) {
			@Override
			public void run() {
				while (!ss.isClosed()) {
					try {
						final Socket s = ss.accept();
						new Thread("stub-tcp-conn") {
							@Override
							public void run() {
								serveTcp(s);
							}
						}.start();
					} catch (IOException e) {
						// 已关闭
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
		return port;
	}

	// 一个连接上逐包读取请求并逐包回答，直到客户端关闭
	private static void serveTcp(Socket s) {
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			while (true) {
				byte[] head = new byte[XipHeader.HEADER_LENGTH];
				in.readFully(head);
				XipHeader header = new XipDecoder().decodeHeader(head);
				byte[] packet = new byte[header.getLength()];
				System.arraycopy(head, 0, packet, 0, XipHeader.HEADER_LENGTH);
				in.readFully(packet, XipHeader.HEADER_LENGTH, packet.length - XipHeader.HEADER_LENGTH);
				out.write(StubAnswers.answer(packet));
				out.flush();
			}
		} catch (Exception e) {
			// 连接结束
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	/** 在任一端口（0为空闲端口）启动HTTP服务（/macs 与 /files/），返回端口 */
	public static synchronized int startHttp(int port) throws IOException {
		final HttpServer hs = HttpServer.create(new InetSocketAddress(port), 0);
		hs.createContext("/macs", PlatformStubServer::serveMacs);
		hs.createContext("/files/", PlatformStubServer::serveFile);
		hs.start();
		port = hs.getAddress().getPort();
		servers.put(port, new Closeable() {
			@Override
			public void close() {
				hs.stop(0);
			}
		});
		httpPorts.add(port);
		return port;
	}

	private static void serveMacs(HttpExchange ex) throws IOException {
		byte[] reply;
		try {
			if (!"POST".equals(ex.getRequestMethod())) {
				throw new IllegalArgumentException(ex.getRequestMethod());
			}
			reply = StubAnswers.answer(readAll(ex.getRequestBody()));
		} catch (Exception e) {
			// 无法解码的请求：400，连接上的状态消息即服务器的消息
			System.out.println("[stub] bad request on " + ex.getLocalAddress().getPort() + ": " + e);
			ex.sendResponseHeaders(400, -1);
			ex.close();
			return;
		}
		ex.sendResponseHeaders(200, reply.length);
		ex.getResponseBody().write(reply);
		ex.close();
	}

	// GET /files/名称：整个文件（200）或从Range起点开始（206）
	private static void serveFile(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/files/".length());
		File f = new File(StubAnswers.dataDir(), name);
		if (name.contains("..") || !f.isFile()) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		long start = 0;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			String from = range.substring(6, range.indexOf('-'));
			start = from.length() == 0 ? 0 : Math.min(Long.parseLong(from), f.length());
		}
		byte[] body = new byte[(int) (f.length() - start)];
		RandomAccessFile raf = new RandomAccessFile(f, "r");
		try {
			raf.seek(start);
			raf.readFully(body);
		} finally {
			raf.close();
		}
		if (range != null) {
			ex.getResponseHeaders().set("Content-Range",
					"bytes " + start + "-" + (f.length() - 1) + "/" + f.length());
		}
		System.out.println("[stub] GET /files/" + name + " from " + start);
		ex.sendResponseHeaders(range != null ? 206 : 200, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	static void record(Object request) {
		received.add(request);
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	/** 命令行：参数为端口（不给则全部），数据目录取 -Dstubs.data 或 stubs/data */
	public static void main(String[] args) throws Exception {
		int[] ports = new int[args.length];
		for (int i = 0; i < args.length; i++) {
			ports[i] = Integer.parseInt(args[i]);
		}
		start(ports);
		System.out.println("[stub] platform stand-in server running; data " + StubAnswers.dataDir());
		Thread.currentThread().join();
	}
}
