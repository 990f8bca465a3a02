/*
 * Base class that gives category codecs two helpers. need checks that the decode buffer holds
 * enough bytes before a read, and skip drops the bytes just consumed. Subclasses call need, read
 * from the front of the returned array, then skip past what they read and pass the rest on.
 */
package edu.weltedor.common.serialization.bytebean.codec;

import edu.weltedor.common.serialization.bytebean.context.DecContext;

import org.apache.commons.lang.ArrayUtils;

/**
 * 编解码器基类，提供字节不足时的检查
 */
public abstract class AbstractCategoryCodec implements ByteFieldCodec {

	/**
	 * 检查待解码字节至少有need个，不足时抛出异常并注明字段
	 */
	protected final byte[] need(DecContext decContext, int need) {
		byte[] bytes = decContext.getDecBytes();
		if (bytes.length < need) {
			String decMess = getClass().getSimpleName() + ": not enough bytes for decode, need [" + need
					+ "], actually [" + bytes.length + "].";
			// The field is added to the message only when the context carries one, so decodes that
			// happen outside a field still produce a readable error.
			if (decContext.getField() != null) {
				decMess += "/ cause field is [" + decContext.getField() + "]";
			}
			throw new RuntimeException(decMess);
		}
		return bytes;
	}

	/** 去掉已读的前n个字节 */
	protected static byte[] skip(byte[] bytes, int n) {
		// Returns a new array running from offset n to the end; when n equals the length, the
		// result is empty.
		return ArrayUtils.subarray(bytes, n, bytes.length);
	}
}
