/*
 * Describes one field that takes part in byte encoding: the reflected field, its index from the
 * annotation, and an optional fixed byte count.
 */
package edu.weltedor.common.serialization.bytebean.field;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 参与编解码的字段描述
 */
public class ByteFieldDesc {
	private final Field field;
	private final int index;
	private final int byteSize;

	public ByteFieldDesc(Field field, int index, int byteSize) {
		this.field = field;
		this.index = index;
		this.byteSize = byteSize;
	}

	public Field getField() {
		return field;
	}

	public int getIndex() {
		return index;
	}

	/** 标注的字节数，-1表示按类型决定 */
	public int getByteSize() {
		return byteSize;
	}

	public Class<?> getFieldType() {
		return field.getType();
	}

	/** List字段的元素类型（取泛型参数），无泛型参数时为null */
	public Class<?> getElementType() {
		Type type = field.getGenericType();
		if (type instanceof ParameterizedType) {
			// Only the first type argument is read. List<String> gives String, while a wildcard
			// such as List<?> or a nested List<List<String>> is not a Class and gives null.
			Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
			if (arg instanceof Class) {
				return (Class<?>) arg;
			}
		}
		return null;
	}
}
