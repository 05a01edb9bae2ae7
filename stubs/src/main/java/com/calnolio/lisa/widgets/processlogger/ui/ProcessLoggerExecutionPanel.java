package com.calnolio.lisa.widgets.processlogger.ui;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.processlogger.ui.ProcessLoggerExecutionPanel}. */
public class ProcessLoggerExecutionPanel {

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.processlogger.ui.ProcessLoggerExecutionPanel.Hook}. */
	public interface Hook {
	}
}
