/*
 * Carries the value to encode, its declared class and the field descriptor, and forwards codec
 * lookups and the number codec to the factory that created it. Unlike DecContext, it has no parent
 * bean. The constructor is package-private, so only classes in this package, such as
 * DefaultContextFactory, can create one.
 */
package edu.weltedor.common.serialization.bytebean.context;

import edu.weltedor.common.serialization.bytebean.codec.ByteFieldCodec;
import edu.weltedor.common.serialization.bytebean.codec.FieldCodecCategory;
import edu.weltedor.common.serialization.bytebean.codec.NumberCodec;
import edu.weltedor.common.serialization.bytebean.field.ByteFieldDesc;

import java.lang.reflect.Field;

/**
 * 编码上下文
 */
public final class EncContext {
	private final Object encObject;
	private final Class<?> encClass;
	private final ByteFieldDesc fieldDesc;
	private final DefaultContextFactory factory;

	EncContext(Object encObject, Class<?> encClass, ByteFieldDesc fieldDesc, DefaultContextFactory factory) {
		this.encObject = encObject;
		this.encClass = encClass;
		this.fieldDesc = fieldDesc;
		this.factory = factory;
	}

	public final Object getEncObject() {
		return encObject;
	}

	public final Class<?> getEncClass() {
		return encClass;
	}

	public final ByteFieldDesc getFieldDesc() {
		return fieldDesc;
	}

	/** 正在编码的字段，顶层为null */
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
	 * Lets a codec create contexts for nested values from the same factory and codec table.
	 */
	public final EncContextFactory getEncContextFactory() {
		return factory;
	}
}
