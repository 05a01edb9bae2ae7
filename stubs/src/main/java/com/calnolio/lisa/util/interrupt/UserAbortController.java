package com.calnolio.lisa.util.interrupt;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.util.interrupt.UserAbortController}: lets the user stop a
 * running operation (for example from a please-wait dialog). On {@link #abort()} every registered interrupter is run.
 */
public class UserAbortController {

	private final boolean abortAllowed;
	private final List<Runnable> interrupters = new CopyOnWriteArrayList<>();
	private volatile boolean aborted;

	/** @param abortAllowed whether the user may stop the operation at all */
	public UserAbortController(boolean abortAllowed) {
		this.abortAllowed = abortAllowed;
	}

	/** Registers what stops the operation when the user aborts it. */
	public void registerInterruptableByUser(Runnable interrupter) {
		interrupters.add(interrupter);
	}

	public boolean isAbortAllowed() {
		return abortAllowed;
	}

	/** The user stops the operation (ignored where that is not allowed): all registered interrupters run. */
	public void abort() {
		if (!abortAllowed || aborted) {
			return;
		}
		aborted = true;
		for (Runnable interrupter : interrupters) {
			interrupter.run();
		}
	}

	public boolean isAborted() {
		return aborted;
	}
}
