/*
 * Pairs a decoded value with the bytes that follow it. StringCodec, for example, reuses an inner
 * result's remainder as its own.
 */
package edu.weltedor.common.serialization.bytebean.context;

/**
 * 解码结果：值与未读的剩余字节
 */
public class DecResult {
	private final Object value;
	private final byte[] remainBytes;

	public DecResult(Object value, byte[] remainBytes) {
		this.value = value;
		this.remainBytes = remainBytes;
	}

	public Object getValue() {
		return value;
	}

	public byte[] getRemainBytes() {
		return remainBytes;
	}
}
