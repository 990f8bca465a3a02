/*
 * Encodes a byte array as a 4-byte length from the context's number codec followed by the content,
 * and decodes it back along with the bytes after it. The static withLength is shared with
 * StringCodec, so both write the same framing.
 */
package edu.weltedor.common.serialization.bytebean.codec.primitive;

import edu.weltedor.common.serialization.bytebean.context.DecContext;
import edu.weltedor.common.serialization.bytebean.context.DecResult;
import edu.weltedor.common.serialization.bytebean.context.EncContext;

import org.apache.commons.lang.ArrayUtils;

/**
 * codec for byte[]：4字节长度在前，再写内容；null写长度-1，解回null。
 */
public class BytesCodec extends AbstractPrimitiveCodec {

	@Override
	public Class<?>[] getFieldType() {
		return new Class<?>[] {byte[].class };
	}

	@Override
	public DecResult decode(DecContext decContext) {
		byte[] bytes = need(decContext, 4);
		int len = decContext.getNumberCodec().bytes2Int(bytes, 4);
		// Any negative length, not only -1, decodes to null and consumes just the 4 length bytes.
		if (len < 0) {
			return new DecResult(null, skip(bytes, 4));
		}
		bytes = need(decContext, 4 + len);
		// For a length of 3 the value is bytes 4 to 6 and the remainder starts at byte 7. A length
		// of 0 gives an empty array, not null.
		return new DecResult(ArrayUtils.subarray(bytes, 4, 4 + len), skip(bytes, 4 + len));
	}

	@Override
	public byte[] encode(EncContext encContext) {
		return withLength(encContext, (byte[]) encContext.getEncObject());
	}

	static byte[] withLength(EncContext encContext, byte[] content) {
		if (content == null) {
			return encContext.getNumberCodec().int2Bytes(-1, 4);
		}
		return ArrayUtils.addAll(encContext.getNumberCodec().int2Bytes(content.length, 4), content);
	}
}
