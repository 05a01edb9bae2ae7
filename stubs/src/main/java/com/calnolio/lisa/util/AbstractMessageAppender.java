package com.calnolio.lisa.util;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.util.AbstractMessageAppender}.
 * <p>
 * Base of message appenders: subclasses write {@link #append(ln.base_data.Data)}, lines, warnings and errors are
 * built on it.
 */
public abstract class AbstractMessageAppender implements MessageAppender {
	protected AbstractMessageAppender() {
	}
}
