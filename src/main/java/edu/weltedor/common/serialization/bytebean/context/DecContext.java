/*
 * Carries everything a codec needs to decode one value: the bytes left to read, the target class,
 * the bean that owns the field, and its descriptor. Codec lookups and the number codec are
 * forwarded to the factory that made the context, so all contexts from one factory share one codec
 * table. The constructor is package-private, so contexts come from DefaultContextFactory.
 */
package edu.weltedor.common.serialization.bytebean.context;

import edu.weltedor.common.serialization.bytebean.codec.ByteFieldCodec;
import edu.weltedor.common.serialization.bytebean.codec.FieldCodecCategory;
import edu.weltedor.common.serialization.bytebean.codec.NumberCodec;
import edu.weltedor.common.serialization.bytebean.field.ByteFieldDesc;

import java.lang.reflect.Field;

/**
 * 解码上下文
 */
public final class DecContext {
	private final byte[] decBytes;
	private final Class<?> decClass;
	private final Object parentBean;
	private final ByteFieldDesc fieldDesc;
	private final DefaultContextFactory factory;

	DecContext(byte[] decBytes, Class<?> decClass, Object parentBean, ByteFieldDesc fieldDesc,
			DefaultContextFactory factory) {
		this.decBytes = decBytes;
		this.decClass = decClass;
		this.parentBean = parentBean;
		this.fieldDesc = fieldDesc;
		this.factory = factory;
	}

	public final byte[] getDecBytes() {
		return decBytes;
	}

	public final Class<?> getDecClass() {
		return decClass;
	}

	public final Object getParentBean() {
		return parentBean;
	}

	public final ByteFieldDesc getFieldDesc() {
		return fieldDesc;
	}

	/** 正在解码的字段，顶层为null */
	public final Field getField() {
		return fieldDesc == null ? null : fieldDesc.getField();
	}

	/** 标注的字节数，未标注为-1 */
	public final int getByteSize() {
		return fieldDesc == null ? -1 : fieldDesc.getByteSize();
	}

	public final ByteFieldCodec getCodecOf(FieldCodecCategory category) {
		return factory.getCodecOf(category);
	}

	public final NumberCodec getNumberCodec() {
		return factory.getNumberCodec();
	}

	/**
	 * Lets a codec create contexts for child values from the same factory and codec table.
	 */
	public final DecContextFactory getDecContextFactory() {
		return factory;
	}
}
