/*
 * Bean codec contract that adds a fixed-size query and the factories used to create child
 * contexts.
 */
package edu.weltedor.common.serialization.bytebean.codec.bean;

import edu.weltedor.common.serialization.bytebean.codec.ByteFieldCodec;
import edu.weltedor.common.serialization.bytebean.context.DecContextFactory;
import edu.weltedor.common.serialization.bytebean.context.EncContextFactory;

/**
 * bean编解码器：逐个@ByteField字段编解码
 */
public interface BeanFieldCodec extends ByteFieldCodec {
	/** bean的固定字节数，不固定时为-1 */
	int getStaticByteSize(Class<?> clazz);

	DecContextFactory getDecContextFactory();

	EncContextFactory getEncContextFactory();
}
