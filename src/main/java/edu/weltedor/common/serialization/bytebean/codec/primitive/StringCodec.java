/*
 * Converts strings to and from UTF-8 and hands the length framing to BytesCodec, so a string field
 * has the same layout as a byte array field holding its UTF-8 bytes.
 */
package edu.weltedor.common.serialization.bytebean.codec.primitive;

import edu.weltedor.common.serialization.bytebean.context.DecContext;
import edu.weltedor.common.serialization.bytebean.context.DecResult;
import edu.weltedor.common.serialization.bytebean.context.EncContext;

import java.nio.charset.Charset;

/**
 * codec for String：UTF-8字节，前面4字节长度（字节数）；null写长度-1，解回null，""写长度0，解回""。
 */
public class StringCodec extends AbstractPrimitiveCodec {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private final BytesCodec bytesCodec = new BytesCodec();

	@Override
	public Class<?>[] getFieldType() {
		return new Class<?>[] {String.class };
	}

	@Override
	public DecResult decode(DecContext decContext) {
		DecResult result = bytesCodec.decode(decContext);
		byte[] bytes = (byte[]) result.getValue();
		// The remainder comes from the inner result, so the caller continues right after the
		// length and content bytes.
		return new DecResult(bytes == null ? null : new String(bytes, UTF8), result.getRemainBytes());
	}

	@Override
	public byte[] encode(EncContext encContext) {
		String value = (String) encContext.getEncObject();
		return BytesCodec.withLength(encContext, value == null ? null : value.getBytes(UTF8));
	}
}
