/*
 * Holds the fixed XIP header fields, laid out on the wire in @ByteField index order. With int,
 * long, long, int, int the widths add up to 4+8+8+4+4 = 28, which matches HEADER_LENGTH. The
 * transaction UUID is stored as two long fields, so the long number codec writes it as 16 bytes.
 */
package edu.weltedor.common.serialization.protocol.xip;

import edu.weltedor.common.serialization.bytebean.annotation.ByteField;

import java.util.UUID;

/**
 * XIP消息头，共28字节，大端：
 * 总长度(4，含消息头) | 事务UUID(16) | 消息码(4) | 标志(4，FLAG_ENCRYPTED位表示消息体已加密)
 */
public class XipHeader {
	/** 消息头字节数 */
	public static final int HEADER_LENGTH = 28;
	/** 消息体已加密 */
	public static final int FLAG_ENCRYPTED = 1;

	@ByteField(index = 0)
	private int length;
	@ByteField(index = 1)
	private long transactionHigh;
	@ByteField(index = 2)
	private long transactionLow;
	@ByteField(index = 3)
	private int messageCode;
	@ByteField(index = 4)
	private int flags;

	/** 整个包的长度，含28字节消息头 */
	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public UUID getTransactionAsUUID() {
		return new UUID(transactionHigh, transactionLow);
	}

	/**
	 * uuid must not be null. Its two halves become the fields at index 1 and 2.
	 */
	public void setTransaction(UUID uuid) {
		transactionHigh = uuid.getMostSignificantBits();
		transactionLow = uuid.getLeastSignificantBits();
	}

	public int getMessageCode() {
		return messageCode;
	}

	public void setMessageCode(int messageCode) {
		this.messageCode = messageCode;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public boolean isEncrypted() {
		return (flags & FLAG_ENCRYPTED) != 0;
	}
}
