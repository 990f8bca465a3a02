package edu.weltedor.common.serialization.protocol.meta;

/**
 * 消息码到消息类型的映射
 */
public interface MsgCode2TypeMetainfo {
	/** 消息码对应的类型，未登记时为null */
	Class<?> find(int messageCode);
}
