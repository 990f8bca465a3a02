/*
 * Builds a packet as the encoded header followed by the encoded body, the inverse of XipDecoder,
 * which reuses CODECS from here. The message class must carry @SignalCode, whose message code goes
 * into the header. When a key is set, the body is encrypted and the header flagged, so the decoder
 * knows to decrypt.
 */
package sdk.com.Joyreach.util.codec;

import edu.weltedor.cap.common.xip.AbstractXipSignal;
import edu.weltedor.common.serialization.bytebean.codec.FieldCodecCategory;
import edu.weltedor.common.serialization.bytebean.context.DefaultContextFactory;
import edu.weltedor.common.serialization.protocol.annotation.SignalCode;
import edu.weltedor.common.serialization.protocol.xip.XipHeader;

import org.apache.commons.lang.ArrayUtils;

/**
 * XIP消息编码器：28字节消息头加消息体。消息码取消息类的@SignalCode，事务UUID取消息的identification；
 * 设置了加密密钥时消息体加密，消息头的标志注明
 */
public final class XipEncoder {
	/**
	 * Package-shared codec factory, also used by XipDecoder so that both directions go through the
	 * same codecs.
	 */
	static final DefaultContextFactory CODECS = new DefaultContextFactory();

	private String encryptKey = null;

	public final void setEncryptKey(String encryptKey) {
		this.encryptKey = encryptKey;
	}

	public final byte[] encode(Object msg) {
		SignalCode signalCode = msg.getClass().getAnnotation(SignalCode.class);
		if (signalCode == null) {
			throw new RuntimeException("XipEncoder: no @SignalCode on [" + msg.getClass() + "]");
		}
		byte[] body = CODECS.getCodecOf(FieldCodecCategory.BEAN).encode(
				CODECS.createEncContext(msg, msg.getClass(), null));
		XipHeader header = new XipHeader();
		if (msg instanceof AbstractXipSignal) {
			header.setTransaction(((AbstractXipSignal) msg).getIdentification());
		}
		header.setMessageCode(signalCode.messageCode());
		if (encryptKey != null) {
			body = XipCipher.encrypt(body, encryptKey);
			header.setFlags(XipHeader.FLAG_ENCRYPTED);
		}
		// Length is set only after encryption, because the IV and tag lengthen the body. That is
		// why the header is encoded last.
		header.setLength(XipHeader.HEADER_LENGTH + body.length);
		byte[] head = CODECS.getCodecOf(FieldCodecCategory.BEAN).encode(
				CODECS.createEncContext(header, XipHeader.class, null));
		return ArrayUtils.addAll(head, body);
	}
}
