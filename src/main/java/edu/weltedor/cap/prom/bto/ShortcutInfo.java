/*
 * Serializable record holding one package name, which is the only field the byte codec writes or
 * reads for it, at @ByteField index 0.
 */
package edu.weltedor.cap.prom.bto;

import edu.weltedor.common.serialization.bytebean.annotation.ByteField;

import java.io.Serializable;

/**
 * 快捷方式信息
 */
public class ShortcutInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	@ByteField(index = 0)
	private String packageName;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
