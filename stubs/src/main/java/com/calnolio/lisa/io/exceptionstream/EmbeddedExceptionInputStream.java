package com.calnolio.lisa.io.exceptionstream;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.io.exceptionstream.EmbeddedExceptionInputStream}: the body
 * of a server response. The server stand-ins embed no exceptions in their responses, so the bytes are passed on as they
 * are.
 */
public class EmbeddedExceptionInputStream extends FilterInputStream {

	public EmbeddedExceptionInputStream(InputStream in) {
		super(in);
	}
}
