package com.calnolio.lisa.util;

import java.io.IOException;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.util.ProcessExecutor}.
 */
public final class ProcessExecutor {
	private ProcessExecutor() {
	}

	/** Starts the process the builder describes. */
	public static Process execute(ProcessBuilder builder) throws IOException {
		return builder.start();
	}
}
