package edu.weltedor.common.serialization.bytebean.codec.bean;

import edu.weltedor.common.serialization.bytebean.codec.AbstractCategoryCodec;
import edu.weltedor.common.serialization.bytebean.codec.ByteFieldCodec;
import edu.weltedor.common.serialization.bytebean.codec.FieldCodecCategory;
import edu.weltedor.common.serialization.bytebean.context.DecContext;
import edu.weltedor.common.serialization.bytebean.context.DecContextFactory;
import edu.weltedor.common.serialization.bytebean.context.DecResult;
import edu.weltedor.common.serialization.bytebean.context.EncContext;
import edu.weltedor.common.serialization.bytebean.context.EncContextFactory;
import edu.weltedor.common.serialization.bytebean.field.ByteFieldDesc;
import edu.weltedor.common.serialization.bytebean.field.Field2Desc;

import java.lang.reflect.Field;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

/**
 * when the decBytes run out, stop decode, leaving the rest fields to be default value.
 */
public class EarlyStopBeanCodec extends AbstractCategoryCodec implements BeanFieldCodec {

    /** the decContextFactory */
    private DecContextFactory decContextFactory;
    /** the encContextFactory */
    private EncContextFactory encContextFactory;

    /**
     * BeanCodecUtil
     */
    private BeanCodecUtil util;

    /**
     * 
     * construction.
     * @param field2Desc
     */
    public EarlyStopBeanCodec(Field2Desc field2Desc) {
        util = new BeanCodecUtil(field2Desc);
    }

    @Override
    public DecResult decode(DecContext decContext) {
        byte[] nowBytes = decContext.getDecBytes();
        Class<?> nowClazz = decContext.getDecClass();
        Object result = null;
        try {
            // Needs an accessible no-argument constructor. Fields not reached below keep the
            // values that constructor leaves them with.
            result = nowClazz.newInstance();
            List<ByteFieldDesc> byteFieldDescs = util.getFieldDesces(nowClazz);
            ByteFieldCodec byteFieldCodec = decContext.getCodecOf(FieldCodecCategory.ANY);
            // Fields are read in the order the descriptor list gives, and each one consumes bytes
            // from the front of nowBytes.
            for (ByteFieldDesc byteFieldDesc : byteFieldDescs) {
                // early stop
                if (nowBytes.length == 0) {
                    // Once the bytes run out, the remaining fields stay at their constructed
                    // values. A field codec that runs short part-way through a field still throws.
                    break;
                }
                Field field = byteFieldDesc.getField();
                Class<?> fieldTypeClass = field.getType();
                // The bean being built is passed along with the field's desc.
                DecContext fieldDecContext = this.decContextFactory.createDecContext(nowBytes, fieldTypeClass,
                                result, byteFieldDesc);
                DecResult fieldDecResult = byteFieldCodec.decode(fieldDecContext);
                Object fieldValue = fieldDecResult.getValue();
                // Advancing here makes the next field start right after this one.
                nowBytes = fieldDecResult.getRemainBytes();
                field.setAccessible(true);
                field.set(result, fieldValue);
            }
        } catch (InstantiationException e) {
            throw new RuntimeException("EarlyStopBeanCodec: cannot create [" + nowClazz + "]", e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("EarlyStopBeanCodec: cannot access [" + nowClazz + "]", e);
        }
        // If the bean cannot be built, decoding fails as a short field does. The remainder is
        // returned so an enclosing codec can go on; it is empty after an early stop.
        return new DecResult(result, nowBytes);
    }

    @Override
    public byte[] encode(EncContext encContext) {
        Object bean = encContext.getEncObject();
        if (bean == null) {
            String message = "EarlyStopBeanCodec: bean is null/ ";
            if (encContext.getField() != null) {
                message += "cause field is [" + encContext.getField() + "]";
            } else {
                message += "cause type is [" + encContext.getEncClass() + "]";
            }
            throw new RuntimeException(message);
        }

        // The runtime class is used, not the declared encClass, so a subclass's fields are written
        // too.
        List<ByteFieldDesc> byteFieldDescs = this.util.getFieldDesces(bean.getClass());

        byte[] result = new byte[0];
        ByteFieldCodec byteFieldCodec = encContext.getCodecOf(FieldCodecCategory.ANY);
        // Every field is written; encode has no early stop. The field order matches the order
        // decode reads them.
        for (ByteFieldDesc byteFieldDesc : byteFieldDescs) {
            Field field = byteFieldDesc.getField();
            Class<?> fieldTypeClass = field.getType();

            field.setAccessible(true);
            Object fieldValue = null;
            try {
                // If reading the field fails, fieldValue stays null and is still handed to the field
                // codec.
                fieldValue = field.get(bean);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            EncContext fieldEncContext = this.encContextFactory.createEncContext(fieldValue, fieldTypeClass,
                            byteFieldDesc);
            byte[] fieldEncBytes = byteFieldCodec.encode(fieldEncContext);
            result = ArrayUtils.addAll(result, fieldEncBytes);
        }
        return result;
    }

    @Override
    public FieldCodecCategory getCategory() {
        return FieldCodecCategory.BEAN;
    }

    @Override
    public int getStaticByteSize(Class<?> clazz) {
        List<ByteFieldDesc> byteFieldDescs = this.util.getFieldDesces(clazz);
        if (byteFieldDescs == null || byteFieldDescs.isEmpty()) {
            return -1;
        } else {
            int totalByteSize = 0;
            for (ByteFieldDesc byteFieldDesc : byteFieldDescs) {
                int fieldByteSize = byteFieldDesc.getByteSize();
                if (fieldByteSize <= 0) {
                    // A field with no declared size is sized as a bean of its own type. If that
                    // bean is not fixed-size, neither is this one.
                    fieldByteSize = this.getStaticByteSize(byteFieldDesc.getFieldType());
                }
                if (fieldByteSize <= 0) {
                    return -1;
                }
                totalByteSize = totalByteSize + fieldByteSize;
            }
            return totalByteSize;
        }
    }

    /**
     * @return the decContextFactory
     */
    @Override
    public DecContextFactory getDecContextFactory() {
        return decContextFactory;
    }

    /**
     * @param decContextFactory the decContextFactory to set
     */
    public void setDecContextFactory(DecContextFactory decContextFactory) {
        this.decContextFactory = decContextFactory;
    }

    /**
     * @return the encContextFactory
     */
    @Override
    public EncContextFactory getEncContextFactory() {
        return encContextFactory;
    }

    /**
     * @param encContextFactory the encContextFactory to set
     */
    public void setEncContextFactory(EncContextFactory encContextFactory) {
        this.encContextFactory = encContextFactory;
    }

}
