/*
 * Groups promoted apps under a tab with an int id and an int type, and holds those apps as an
 * ArrayList of PromAppInfo.
 */
package edu.weltedor.cap.prom.bto;

import edu.weltedor.common.serialization.bytebean.annotation.ByteField;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 推广标签页信息
 */
public class PromTabPageInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	@ByteField(index = 0)
	private int id;

	@ByteField(index = 1)
	private int type;

	@ByteField(index = 2)
	private ArrayList<PromAppInfo> promAppInfos;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Returns the held list itself, so adding to it changes this page; it is null until
	 * setPromAppInfos is called.
	 */
	public ArrayList<PromAppInfo> getPromAppInfos() {
		return promAppInfos;
	}

	public void setPromAppInfos(ArrayList<PromAppInfo> promAppInfos) {
		this.promAppInfos = promAppInfos;
	}
}
