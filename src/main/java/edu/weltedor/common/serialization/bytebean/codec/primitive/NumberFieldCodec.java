/*
 * Encodes and decodes short, int and long values and their wrappers through the context's number
 * codec, with one instance per width. The size given to the constructor sets the default byte
 * count and also the Java type produced on decode.
 */
package edu.weltedor.common.serialization.bytebean.codec.primitive;

import edu.weltedor.common.serialization.bytebean.context.DecContext;
import edu.weltedor.common.serialization.bytebean.context.DecResult;
import edu.weltedor.common.serialization.bytebean.context.EncContext;

/**
 * codec for short|Short, int|Integer, long|Long：大端，字节数取@ByteField的bytes，未标注时为类型本身长度（2/4/8）。
 * 包装类型为null时写0。
 */
public class NumberFieldCodec extends AbstractPrimitiveCodec {
	private final int size;
	private final Class<?>[] types;

	public NumberFieldCodec(int size, Class<?>... types) {
		this.size = size;
		this.types = types;
	}

	@Override
	public Class<?>[] getFieldType() {
		return types;
	}

	@Override
	public DecResult decode(DecContext decContext) {
		// A positive @ByteField byte count overrides the type's own width. The -1 a context
		// reports at top level or for an unsized field falls back to size.
		int byteLen = decContext.getByteSize() > 0 ? decContext.getByteSize() : size;
		byte[] bytes = need(decContext, byteLen);
		long value = decContext.getNumberCodec().bytes2Long(bytes, byteLen);
		// The result type follows size, not byteLen. An int codec reading a 2-byte field still
		// returns an Integer, and a wider read is cast down to the type's width.
		Object result = size == 2 ? (Object) (short) value : size == 4 ? (Object) (int) value : (Object) value;
		return new DecResult(result, skip(bytes, byteLen));
	}

	@Override
	public byte[] encode(EncContext encContext) {
		int byteLen = encContext.getByteSize() > 0 ? encContext.getByteSize() : size;
		Number value = (Number) encContext.getEncObject();
		return encContext.getNumberCodec().long2Bytes(value == null ? 0 : value.longValue(), byteLen);
	}
}
