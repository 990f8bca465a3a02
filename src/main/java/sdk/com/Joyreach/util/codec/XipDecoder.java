/*
 * Turns a packet built by XipEncoder back into a message object. It parses the fixed-length
 * header, takes the body by the header's length, and decrypts the body when the header is flagged
 * encrypted. It then decodes the body as the class registered for the header's message code.
 * typeMetaInfo must be set before decode, and so must the key whenever packets are encrypted.
 */
package sdk.com.Joyreach.util.codec;

import edu.weltedor.cap.common.xip.AbstractXipSignal;
import edu.weltedor.common.serialization.bytebean.codec.FieldCodecCategory;
import edu.weltedor.common.serialization.protocol.meta.MsgCode2TypeMetainfo;
import edu.weltedor.common.serialization.protocol.xip.XipHeader;

import org.apache.commons.lang.ArrayUtils;

/**
 * XIP消息解码器：按消息头的消息码从typeMetaInfo找到消息类型解出消息体，并把消息头的事务UUID设为消息的identification。
 * 消息体加密时须设置同一密钥，否则抛出异常
 */
public final class XipDecoder {
	private MsgCode2TypeMetainfo typeMetaInfo = null;
	private String encryptKey = null;

	public final void setTypeMetaInfo(MsgCode2TypeMetainfo typeMetaInfo) {
		this.typeMetaInfo = typeMetaInfo;
	}

	public final void setEncryptKey(String encryptKey) {
		this.encryptKey = encryptKey;
	}

	/** 解出前28字节的消息头 */
	public final XipHeader decodeHeader(byte[] bytes) {
		return (XipHeader) XipEncoder.CODECS.getCodecOf(FieldCodecCategory.BEAN)
				.decode(XipEncoder.CODECS.createDecContext(bytes, XipHeader.class, null, null)).getValue();
	}

	public final Object decode(byte[] packet) {
		XipHeader header = decodeHeader(ArrayUtils.subarray(packet, 0, XipHeader.HEADER_LENGTH));
		// The header length counts header plus body, so it works as the body's end index. For
		// example, a length of 66 takes bytes 28 to 65, and any bytes past it are ignored.
		byte[] body = ArrayUtils.subarray(packet, XipHeader.HEADER_LENGTH, header.getLength());
		if (header.isEncrypted()) {
			if (encryptKey == null) {
				throw new RuntimeException("XipDecoder: encrypted body but no encrypt key");
			}
			// Decryption must come before decoding the body, since the bean codec needs the
			// plaintext.
			body = XipCipher.decrypt(body, encryptKey);
		}
		Class<?> type = typeMetaInfo == null ? null : typeMetaInfo.find(header.getMessageCode());
		if (type == null) {
			throw new RuntimeException("XipDecoder: unknown message code [" + header.getMessageCode() + "]");
		}
		Object msg = XipEncoder.CODECS.getCodecOf(FieldCodecCategory.BEAN)
				.decode(XipEncoder.CODECS.createDecContext(body, type, null, null)).getValue();
		// The decoded message carries the header's transaction as its identification, the reverse
		// of what XipEncoder copies into the header.
		if (msg instanceof AbstractXipSignal) {
			((AbstractXipSignal) msg).setIdentification(header.getTransactionAsUUID());
		}
		return msg;
	}
}
