/*
 * Writes a UUID as its most significant and then its least significant 64 bits, each as 8 bytes
 * through the number codec, and reads them back in the same order from a 16-byte slice.
 */
package edu.weltedor.common.serialization.bytebean.codec.primitive;

import edu.weltedor.common.serialization.bytebean.context.DecContext;
import edu.weltedor.common.serialization.bytebean.context.DecResult;
import edu.weltedor.common.serialization.bytebean.context.EncContext;

import java.util.UUID;

import org.apache.commons.lang.ArrayUtils;

/**
 * codec for UUID：高64位、低64位两个大端long共16字节；null写全0，全0解回null。
 */
public class UuidCodec extends AbstractPrimitiveCodec {

	@Override
	public Class<?>[] getFieldType() {
		return new Class<?>[] {UUID.class };
	}

	@Override
	public DecResult decode(DecContext decContext) {
		byte[] bytes = need(decContext, 16);
		long high = decContext.getNumberCodec().bytes2Long(bytes, 8);
		// The low half is read after skipping the first 8 bytes, while the returned remainder
		// skips all 16.
		long low = decContext.getNumberCodec().bytes2Long(skip(bytes, 8), 8);
		return new DecResult(high == 0 && low == 0 ? null : new UUID(high, low), skip(bytes, 16));
	}

	@Override
	public byte[] encode(EncContext encContext) {
		UUID uuid = (UUID) encContext.getEncObject();
		return ArrayUtils.addAll(encContext.getNumberCodec().long2Bytes(uuid == null ? 0 : uuid.getMostSignificantBits(), 8),
				encContext.getNumberCodec().long2Bytes(uuid == null ? 0 : uuid.getLeastSignificantBits(), 8));
	}
}
