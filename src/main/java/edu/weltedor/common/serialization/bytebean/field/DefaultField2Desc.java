/*
 * Turns a field's @ByteField annotation into a descriptor with its index and byte count. A field
 * without the annotation yields null.
 */
package edu.weltedor.common.serialization.bytebean.field;

import edu.weltedor.common.serialization.bytebean.annotation.ByteField;

import java.lang.reflect.Field;

/**
 * 按@ByteField标注生成字段描述
 */
public class DefaultField2Desc implements Field2Desc {
	@Override
	public ByteFieldDesc genDesc(Field field) {
		ByteField byteField = field.getAnnotation(ByteField.class);
		return byteField == null ? null : new ByteFieldDesc(field, byteField.index(), byteField.bytes());
	}
}
