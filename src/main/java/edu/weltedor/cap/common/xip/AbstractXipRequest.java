/*
 * Parent of the request messages; it adds no fields to AbstractXipSignal.
 */
package edu.weltedor.cap.common.xip;

/**
 * XIP请求消息基类
 */
public abstract class AbstractXipRequest extends AbstractXipSignal {
	private static final long serialVersionUID = 1L;
}
