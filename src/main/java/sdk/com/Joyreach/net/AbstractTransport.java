/*
 * Reads length-framed packets that begin with an XIP header, for transports that report to a
 * NetworkManager. start stores the connection before it calls the subclass's open, so open can
 * rely on connection being set. readPacket reads one fixed-size header and records its transaction
 * id in uuid. It then reads the rest of the packet into an array that starts with those header
 * bytes. clearBuffers empties buffers, and NetworkManager calls it when it stops retrying.
 */
package sdk.com.Joyreach.net;

import edu.weltedor.common.serialization.protocol.xip.XipHeader;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.LinkedList;
import java.util.UUID;

import sdk.com.Joyreach.util.codec.XipDecoder;

/**
 * 传输的抽象基类，按XIP协议头读取数据包
 * 
 */
public abstract class AbstractTransport {
	public static String TAG = "NetworkConnection";

	protected LinkedList<Object> pending = new LinkedList<Object>();
	protected NetworkManager manager = null;
	/**
	 * Each readPacket call overwrites this with the header's transaction id, so it only reflects
	 * the most recently read packet.
	 */
	protected UUID uuid;// to identify this request.
	protected NetConnection connection = null;
	protected boolean started = false;

	protected AbstractTransport(NetworkManager manager) {
		this.manager = manager;
	}

	/**
	 * The connection is stored before open runs, because the subclass's open may need it.
	 */
	public void start(NetConnection connection) {
		started = true;
		setServerAddress(connection);
		open();
	}

	public void setServerAddress(NetConnection svrAddr) {
		this.connection = svrAddr;
	}

	public abstract void open();

	public abstract void close();

	public abstract void send(byte[] data, UUID uuid);

	public abstract void resend();

	public final void clearBuffers() {
		if (buffers != null) {
			buffers.clear();
		}
	}

	/**
	 * buffers初始化成一个linkedlist
	 */
	protected LinkedList<byte[]> buffers = new LinkedList<byte[]>();

	/**
	 * Returns null when the header's length is zero or negative. The length counts the header too:
	 * with H = HEADER_LENGTH and length L, L-H body bytes are read into offsets H to L-1.
	 */
	protected final byte[] readPacket(InputStream istr) throws IOException {
		XipHeader header;
		byte[] headerBytes = new byte[XipHeader.HEADER_LENGTH];
		byte[] xipDatas = null;
		XipDecoder decoder = new XipDecoder();
		try {
			// readFully blocks until the whole header has arrived or throws EOFException, whereas
			// a plain read may return fewer bytes.
			new DataInputStream(istr).readFully(headerBytes);
			header = decoder.decodeHeader(headerBytes);
			uuid = header.getTransactionAsUUID();
			int bodyRead = 0;
			int readCount = 0;
			int length = header.getLength();
			if (length > 0) {
				// A positive length smaller than the header cannot even hold the header already
				// read, so it is rejected.
				if (length < XipHeader.HEADER_LENGTH) {
					throw new IOException("invalid packet length: " + length);
				}
				xipDatas = new byte[length];
				System.arraycopy(headerBytes, 0, xipDatas, 0,
						XipHeader.HEADER_LENGTH);
				// The loop is needed because read may return fewer bytes than asked for. Each pass
				// asks only for the bytes still missing.
				while (bodyRead < (length - XipHeader.HEADER_LENGTH)) {
					try {
						readCount = istr
								.read(xipDatas, bodyRead
										+ XipHeader.HEADER_LENGTH, length
										- bodyRead
										- XipHeader.HEADER_LENGTH);
						// A result of -1 means the stream ended in the middle of the body, so no
						// partial packet is returned.
						if (readCount < 0) {
							throw new EOFException();
						}
						bodyRead += readCount;
					} catch (SocketTimeoutException e) {
						throw new SocketTimeoutException();
					}
				}
			}
		} catch (SocketTimeoutException e) {
				throw new SocketTimeoutException();
		}
		return xipDatas;
	}
}
