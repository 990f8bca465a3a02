/*
 * Root of all request and response messages, giving each one a UUID identification.
 */
package edu.weltedor.cap.common.xip;

import java.io.Serializable;
import java.util.UUID;

/**
 * XIP消息基类，事务标识随消息头传输
 */
public abstract class AbstractXipSignal implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Each new instance gets a fresh random UUID, and setIdentification replaces it with whatever
	 * value it is given, including null.
	 */
	private UUID identification = UUID.randomUUID();

	public UUID getIdentification() {
		return identification;
	}

	public void setIdentification(UUID identification) {
		this.identification = identification;
	}
}
