/*
 * Contract that every category codec meets. decode takes one value from the front of the bytes and
 * returns it with the remainder, and encode returns one value's bytes.
 */
package edu.weltedor.common.serialization.bytebean.codec;

import edu.weltedor.common.serialization.bytebean.context.DecContext;
import edu.weltedor.common.serialization.bytebean.context.DecResult;
import edu.weltedor.common.serialization.bytebean.context.EncContext;

/**
 * 字段编解码器：decode从字节数组头部读出一个值并返回剩余字节，encode写出一个值的字节
 */
public interface ByteFieldCodec {
	FieldCodecCategory getCategory();

	DecResult decode(DecContext decContext);

	byte[] encode(EncContext encContext);
}
