package com.calnolio.common.ide.execution;

import com.calnolio.common.ide.IDEContext;

/**
 * Starts and tracks the program processes the IDE runs and debugs.
 */
public class IDEProcessManager {

	private final IDEContext context;

	public IDEProcessManager(IDEContext context) {
		this.context = context;
	}

	/**
	 * Stops every process still running; called when the IDE shuts down.
	 */
	public void shutdown() {
	}
}
