package com.calnolio.lisa.widgets.processlogger.ui;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.processlogger.ui.StateCommunicator}.
 * <p>
 * Told by a {@link ProcessLoggerExecutionPanel} how the process it runs is doing.
 */
public interface StateCommunicator {
	void stateIsRunning();

	void stateIsOK();

	void stateIsError();

	void stateIsAborted();
}
