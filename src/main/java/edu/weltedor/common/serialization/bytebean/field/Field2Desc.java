/*
 * Strategy interface that maps a reflected field to its codec descriptor.
 */
package edu.weltedor.common.serialization.bytebean.field;

import java.lang.reflect.Field;

/**
 * 由字段生成编解码描述，不参与编解码的字段返回null
 */
public interface Field2Desc {
	ByteFieldDesc genDesc(Field field);
}
