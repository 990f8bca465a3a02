/*
 * Runtime-retained type annotation carrying a message code, so the code can be read from a message
 * class by reflection.
 */
package edu.weltedor.common.serialization.protocol.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注XIP消息类型的消息码
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SignalCode {
	int messageCode();
}
