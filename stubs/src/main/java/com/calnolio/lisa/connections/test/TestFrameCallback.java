package com.calnolio.lisa.connections.test;

/** Stands in for the framework type {@code com.calnolio.lisa.connections.test.TestFrameCallback}. */
public interface TestFrameCallback {

	/** Stands in for the framework type {@code com.calnolio.lisa.connections.test.TestFrameCallback.QueryFrameCallback}. */
	public static class QueryFrameCallback {
	}

	/** Stands in for the framework type {@code com.calnolio.lisa.connections.test.TestFrameCallback.QueryFrameUpdateCallback}. */
	public interface QueryFrameUpdateCallback {
	}
}
