package edu.weltedor.common.serialization.bytebean.context;

import edu.weltedor.common.serialization.bytebean.field.ByteFieldDesc;

public interface DecContextFactory {
	/**
	 * @param decBytes 待解码字节
	 * @param fieldType 要解出的类型
	 * @param parentBean 字段所属的bean，顶层为null
	 * @param desc 字段描述，顶层为null
	 */
	DecContext createDecContext(byte[] decBytes, Class<?> fieldType, Object parentBean, ByteFieldDesc desc);
}
