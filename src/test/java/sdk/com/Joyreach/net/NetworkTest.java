/*
 * Tests the SDK's network layer: transports from TransportFactory (1 for TCP and 0 for HTTP, as
 * the error-code comment pairs them), NetConnection, and ResponseCallback. They run against the
 * stub server's TCP and HTTP listeners, which are started once on free ports, and against small
 * socket servers written inside the tests. The send helper connects a transport, sends one encoded
 * request keyed by its id, and blocks until the callback delivers a reply. Each test then checks
 * the reply's code and its data decoded with XipDecoder. Error cases come back through the same
 * callback as negative codes or HTTP status codes.
 */
package sdk.com.Joyreach.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import edu.weltedor.cap.download.bto.TerminalInfo;
import edu.weltedor.cap.info.bto.xip.GetChannelReq;
import edu.weltedor.cap.info.bto.xip.GetChannelResp;
import edu.weltedor.cap.prom.bto.xip.GetPromItemReq;
import edu.weltedor.cap.prom.bto.xip.GetPromItemResp;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdk.com.Joyreach.net.callback.ResponseCallback;
import sdk.com.Joyreach.net.http2.HttpSender;
import sdk.com.Joyreach.util.MsgTypeMetainfoLoader;
import sdk.com.Joyreach.util.codec.XipDecoder;
import sdk.com.Joyreach.util.codec.XipEncoder;
import stubs.server.PlatformStubServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	private static int tcpPort, httpPort;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 makes each listener take a free port; the actual ports are returned and kept for
		// the tests.
		tcpPort = PlatformStubServer.startTcp(0);
		httpPort = PlatformStubServer.startHttp(0);
	}

	@AfterClass
	public static void stopServer() {
		PlatformStubServer.stop();
	}

	/** 发送一个请求（或原始字节），返回回调收到的响应 */
	private static NetResponse send(Transport t, String host, int port, Object req, byte[] raw) throws Exception {
		// The callback may run on another thread, so replies are handed over through a blocking
		// queue.
		final BlockingQueue<NetResponse> answers = new LinkedBlockingQueue<NetResponse>();
		t.setConnection(new NetConnection(host, port));
		t.connect();
		NetResponse r = new ResponseImpl();
		// Replies are matched to requests by this id; raw bytes have no request, so a random id is
		// used instead.
		r.setUuid(req == null ? java.util.UUID.randomUUID() : ((edu.weltedor.cap.common.xip.AbstractXipSignal) req).getIdentification());
		r.setData(raw != null ? raw : new XipEncoder().encode(req));
		t.send(r, new ResponseCallback() {
			@Override
			public void onResponse(NetResponse response) {
				answers.add(response);
			}
		});
		// Waits at most 20 s; if no callback arrives, the assertion fails with "no callback".
		NetResponse answer = answers.poll(20, TimeUnit.SECONDS);
		assertNotNull("no callback", answer);
		return answer;
	}

	private static Object decode(byte[] data) throws Exception {
		XipDecoder decoder = new XipDecoder();
		// The decoder needs the message-type metadata before it can decode; an empty set is passed
		// to the loader.
		decoder.setTypeMetaInfo(MsgTypeMetainfoLoader.loadMetainfo(new HashSet<String>()));
		return decoder.decode(data);
	}

	@Test
	public void tcpAndHttpRequestsAreAnsweredByUuid() throws Exception {
		GetChannelReq channel = new GetChannelReq();
		channel.setPackageName("sdk.com.Joyreach");
		channel.setApkChannelId("ch-77");
		channel.setConfigChannelId("ch-1");
		// TCP: code 0 means success, and the decoded reply carries the request's identification.
		NetResponse r = send(TransportFactory.createTransport(1), "127.0.0.1", tcpPort, channel, null);
		assertEquals(0, r.getCode());
		GetChannelResp resp = (GetChannelResp) decode(r.getData());
		assertEquals(channel.getIdentification(), resp.getIdentification());
		// The stub answers with the APK channel id "ch-77", not the config channel "ch-1".
		assertEquals("ch-77", resp.getChannelId());

		GetPromItemReq prom = new GetPromItemReq();
		prom.setPackageName("sdk.com.Joyreach");
		prom.setTerminalInfo(new TerminalInfo());
		r = send(TransportFactory.createTransport(0), "127.0.0.1", httpPort, prom, null);
		assertEquals(0, r.getCode());
		GetPromItemResp promResp = (GetPromItemResp) decode(r.getData());
		assertEquals(prom.getIdentification(), promResp.getIdentification());
		// Over HTTP, the stub's promotion reply holds 2 tab pages.
		assertEquals(2, promResp.getPromTabPageInfos().size());
	}

	@Test
	public void errorsComeBackAsCodes() throws Exception {
		int closed;
		// Opens a free port and closes it at once, so nothing is listening on it.
		ServerSocket ss = new ServerSocket(0);
		closed = ss.getLocalPort();
		ss.close();
		// 没有服务器：TCP重试三次后 -103，HTTP -105
		assertEquals(-103, send(TransportFactory.createTransport(1), "127.0.0.1", closed, new GetChannelReq(), null).getCode());
		// The HTTP transport reports the refused connection as -105, with no retry count checked.
		assertEquals(-105, send(TransportFactory.createTransport(0), "127.0.0.1", closed, new GetChannelReq(), null).getCode());
		// 非200：HTTP状态码和服务器的消息
		NetResponse r = send(TransportFactory.createTransport(0), "127.0.0.1", httpPort, null, "not xip".getBytes());
		// Bytes that are not a Xip message get HTTP 400, and the code and reason phrase are passed
		// through as the code and message.
		assertEquals(400, r.getCode());
		assertEquals("Bad Request", r.getMessage());
	}

	// 包头与包体都可能分几次到达
	@Test
	public void longReplyIsReadWhole() throws Exception {
		final ServerSocket ss = new ServerSocket(0);
		GetChannelResp big = new GetChannelResp();
		// A channel id of 100000 'x' characters makes the encoded reply large.
		big.setChannelId(new String(new char[100000]).replace('\0', 'x'));
		final GetChannelReq req = new GetChannelReq();
		big.setIdentification(req.getIdentification());
		final byte[] reply = new XipEncoder().encode(big);
		new Thread() {
			public void run() {
				try {
					Socket s = ss.accept();
					// The request is read in full before anything is written back.
					new DataInputStream(s.getInputStream()).readFully(new byte[28]);
					OutputStream out = s.getOutputStream();
					// The reply goes out in three writes (bytes 0–9, 10–39, then the rest) with
					// 300 ms pauses, so the reader must keep reading across separate arrivals.
					out.write(reply, 0, 10);
					out.flush();
					Thread.sleep(300);
					out.write(reply, 10, 30);
					out.flush();
					Thread.sleep(300);
					out.write(reply, 40, reply.length - 40);
					out.flush();
				} catch (Exception e) {
				}
			}
		}.start();
		// The reply's identification was set to this request's id, so the transport matches it to
		// this send.
		NetResponse r = send(TransportFactory.createTransport(1), "127.0.0.1", ss.getLocalPort(), req, null);
		ss.close();
		assertArrayEquals(reply, r.getData());
	}

	// 一个请求超时，等待中的每个请求都得到回调
	@Test
	public void checkTimeoutsFailsOldRequest() throws Exception {
		// The socket is never accepted from, so the connection is made but no reply ever comes.
		ServerSocket silent = new ServerSocket(0);
		final BlockingQueue<NetResponse> answers = new LinkedBlockingQueue<NetResponse>();
		// The cast to NetworkManager gives access to checkTimeouts and to the pending map read
		// below.
		NetworkManager manager = (NetworkManager) TransportFactory.createTransport(1);
		manager.setConnection(new NetConnection("127.0.0.1", silent.getLocalPort()));
		manager.connect();
		GetChannelReq req = new GetChannelReq();
		for (GetChannelReq one : new GetChannelReq[] {req, new GetChannelReq() }) {
			NetResponse r = new ResponseImpl();
			r.setUuid(one.getIdentification());
			r.setData(new XipEncoder().encode(one));
			manager.send(r, new ResponseCallback() {
				@Override
				public void onResponse(NetResponse response) {
					answers.add(response);
				}
			});
		}
		// Both requests are still fresh, so this first check must not fire any callback.
		manager.checkTimeouts();
		assertEquals(0, answers.size());
		// The pending map is reached by reflection, and the first request's startTime is moved
		// 61000 ms into the past.
		Field f = NetworkManager.class.getDeclaredField("pending");
		f.setAccessible(true);
		((Map<?, NetworkManager.PendingRequest>) f.get(manager)).get(req.getIdentification()).startTime -= 61000;
		// Only the first request was aged, yet both must get -102: one timeout fails every request
		// still waiting.
		manager.checkTimeouts();
		assertEquals(-102, answers.poll(1, TimeUnit.SECONDS).getCode());
		NetResponse second = answers.poll(1, TimeUnit.SECONDS);
		assertNotNull("second request got no callback", second);
		assertEquals(-102, second.getCode());
		// Disconnects before the silent socket is closed.
		manager.disconnect();
		silent.close();
	}

	// HTTP：读响应体时连接断开是错误，不是成功；断开后线程池结束
	@Test
	public void httpBodyCutOffIsAnErrorAndDisconnectEndsThePool() throws Exception {
		final ServerSocket ss = new ServerSocket(0);
		new Thread() {
			public void run() {
				try {
					Socket s = ss.accept();
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
					// Skips the request headers, up to the empty line.
					while (in.readLine().length() > 0) {
					}
					OutputStream out = s.getOutputStream();
					// Announces a chunk of 0x400 (1024) bytes but sends only 10, then closes the
					// socket after 300 ms, so the body is cut off partway.
					out.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\n0123456789".getBytes());
					out.flush();
					Thread.sleep(300);
					s.close();
				} catch (Exception e) {
				}
			}
		}.start();
		NetworkManager manager = (NetworkManager) TransportFactory.createTransport(0);
		// A body cut off while reading must come back as -105, not as a successful reply.
		assertEquals(-105, send(manager, "127.0.0.1", ss.getLocalPort(), new GetChannelReq(), null).getCode());
		ss.close();
		// The HTTP sender's executor is reached by reflection, through the manager's transport
		// field.
		Field f = NetworkManager.class.getDeclaredField("transport");
		f.setAccessible(true);
		Field e = HttpSender.class.getDeclaredField("executor");
		e.setAccessible(true);
		ExecutorService pool = (ExecutorService) e.get(f.get(manager));
		manager.disconnect();
		// Once disconnect has run, the pool must terminate within 5 s.
		assertTrue(pool.awaitTermination(5, TimeUnit.SECONDS));
	}
}
