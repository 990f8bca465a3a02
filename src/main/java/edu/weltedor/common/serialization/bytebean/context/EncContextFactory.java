package edu.weltedor.common.serialization.bytebean.context;

import edu.weltedor.common.serialization.bytebean.field.ByteFieldDesc;

public interface EncContextFactory {
	/**
	 * @param encObject 待编码的值
	 * @param type 声明类型
	 * @param desc 字段描述，顶层为null
	 */
	EncContext createEncContext(Object encObject, Class<?> type, ByteFieldDesc desc);
}
