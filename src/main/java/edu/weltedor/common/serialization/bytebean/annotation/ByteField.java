package edu.weltedor.common.serialization.bytebean.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注参与字节编解码的字段，按index顺序读写
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ByteField {
	/** 字段顺序 */
	int index();

	/** 字段字节数，-1表示按类型决定 */
	int bytes() default -1;
}
