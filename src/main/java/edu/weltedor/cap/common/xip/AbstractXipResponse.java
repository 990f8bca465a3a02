/*
 * Parent of the response messages; it gives every reply an errorCode and an errorMessage.
 */
package edu.weltedor.cap.common.xip;

import edu.weltedor.common.serialization.bytebean.annotation.ByteField;

/**
 * XIP响应消息基类，errorCode为0表示成功
 */
public abstract class AbstractXipResponse extends AbstractXipSignal {
	private static final long serialVersionUID = 1L;

	/**
	 * An int field starts at 0, so a response whose code is never set reads as success, and
	 * errorMessage starts as null.
	 */
	@ByteField(index = 0)
	private int errorCode;

	@ByteField(index = 1)
	private String errorMessage;

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
