package com.calnolio.lisa.widgets.processlogger;

import com.calnolio.lisa.util.interrupt.UserAbortedException;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.processlogger.ProcessLoggerTask}.
 * <p>
 * A task that logs into a process log of its own; the process logger panels and dialogs run {@link #execute()} in
 * the background and show the log while it runs.
 */
public abstract class ProcessLoggerTask extends ProcessLogger {
	protected ProcessLoggerTask() {
		super();
	}

	/** Runs the task, logging into this logger. */
	public abstract void execute() throws UserAbortedException;
}
