/*
 * Keeps a HashMap from message code to class. add replaces any class already registered under the
 * same code.
 */
package edu.weltedor.common.serialization.protocol.meta;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息码到消息类型的映射
 */
public class DefaultMsgCode2TypeMetainfo implements MsgCode2TypeMetainfo {
	private final Map<Integer, Class<?>> codes = new HashMap<Integer, Class<?>>();

	public void add(int messageCode, Class<?> type) {
		codes.put(messageCode, type);
	}

	@Override
	public Class<?> find(int messageCode) {
		return codes.get(messageCode);
	}
}
