package com.calnolio.base.io;

import java.io.OutputStream;

/** Stands in for the framework type {@code com.calnolio.base.io.JdkIoBridge}: the framework's streams as JDK streams. */
public class JdkIoBridge {

	private JdkIoBridge() {
	}

	/** The framework's output streams are JDK output streams already. */
	public static OutputStream asJdkOutputStream(OutputStream out) {
		return out;
	}
}
