package edu.weltedor.common.serialization.bytebean.codec.primitive;

import edu.weltedor.common.serialization.bytebean.codec.ByteFieldCodec;
import edu.weltedor.common.serialization.bytebean.context.DecContext;
import edu.weltedor.common.serialization.bytebean.context.DecResult;
import edu.weltedor.common.serialization.bytebean.context.EncContext;

import org.apache.commons.lang.ArrayUtils;

/**
 * codec for byte | Byte.
 * 
 *
 */
public class ByteCodec extends AbstractPrimitiveCodec implements ByteFieldCodec {

    @Override
    public Class<?>[] getFieldType() {
        return new Class<?>[] {byte.class, Byte.class };
    }

    @Override
    public DecResult decode(DecContext decContext) {
        byte[] base = decContext.getDecBytes();
        // An empty input throws; missing bytes never fall back to a default here.
        if (base.length <= 0) {
            String decMess = "ByteCodec: not enough bytes for decode, need [1]," + " actually [" + base.length + "].";
            if (decContext.getField() != null) {
                decMess += "/ cause field is [" + decContext.getField() + "]";
            }
            throw new RuntimeException(decMess);
        }
        byte result = base[0];
        // Only the first byte is consumed, and the rest goes back for the next field.
        base = ArrayUtils.subarray(base, 1, base.length);
        return new DecResult(result, base);
    }

    @Override
    public byte[] encode(EncContext encContext) {
        // The single byte is written as is, with no number codec, so byte order plays no part.
        return new byte[] { (Byte) encContext.getEncObject()};
    }

}
