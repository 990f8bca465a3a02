/*
 * This password-change reply, 0x9303, adds no fields, so it carries only the inherited errorCode
 * and errorMessage.
 */
package edu.weltedor.cap.account.bto.xip;

import edu.weltedor.cap.common.xip.AbstractXipResponse;
import edu.weltedor.common.serialization.protocol.annotation.SignalCode;

/**
 * 修改密码响应
 */
@SignalCode(messageCode = 0x9303)
public class ModifyPwdResp extends AbstractXipResponse {
	private static final long serialVersionUID = 1L;
}
