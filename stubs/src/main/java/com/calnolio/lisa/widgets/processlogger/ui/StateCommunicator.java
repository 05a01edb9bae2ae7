package com.calnolio.lisa.widgets.processlogger.ui;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.processlogger.ui.StateCommunicator}. */
public interface StateCommunicator {
}
