package edu.weltedor.common.serialization.bytebean.codec.primitive;

import edu.weltedor.common.serialization.bytebean.codec.ByteFieldCodec;
import edu.weltedor.common.serialization.bytebean.context.DecContext;
import edu.weltedor.common.serialization.bytebean.context.DecResult;
import edu.weltedor.common.serialization.bytebean.context.EncContext;

import org.apache.commons.lang.ArrayUtils;

/**
 * codec for boolean|Boolean.<br>
 * the result will be 0 for false, 1 for true.
 * 
 *
 */
public class BooleanCodec extends AbstractPrimitiveCodec implements ByteFieldCodec {

    @Override
    public Class<?>[] getFieldType() {
        return new Class<?>[] {boolean.class, Boolean.class };
    }

    @Override
    public DecResult decode(DecContext decContext) {
        boolean booleanResult = false;
        byte[] bytes = decContext.getDecBytes();
        // An empty input throws rather than defaulting to false.
        if (bytes.length <= 0) {
            String decMess = "BooleanCodec: not enough bytes for decode, need [1]," + " actually [" + bytes.length
                            + "].";
            if (decContext.getField() != null) {
                decMess += "/ cause field is [" + decContext.getField() + "]";
            }
            throw new RuntimeException(decMess);
        }
        byte sbyte = bytes[0];
        // Any non-zero byte decodes as true, not only 1.
        booleanResult = (sbyte == (byte) 0 ? false : true);
        byte[] remainBytes = ArrayUtils.subarray(bytes, 1, bytes.length);
        return new DecResult(booleanResult, remainBytes);
    }

    @Override
    public byte[] encode(EncContext encContext) {
        
        // true is written as 1 and false as 0, in a single byte, because short2Bytes is given a
        // width of 1.
        short value =(short)((Boolean)encContext.getEncObject()? 1 : 0);
        return encContext.getNumberCodec().short2Bytes(value, 1);
    }

}
