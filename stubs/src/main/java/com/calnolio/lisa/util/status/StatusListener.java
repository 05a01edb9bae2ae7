package com.calnolio.lisa.util.status;

/** Stands in for the framework type {@code com.calnolio.lisa.util.status.StatusListener}: told about progress. */
@FunctionalInterface
public interface StatusListener {

	void statusChanged(Status status);
}
