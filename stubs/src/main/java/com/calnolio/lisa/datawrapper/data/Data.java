package com.calnolio.lisa.datawrapper.data;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.datawrapper.data.Data}.
 * <p>
 * Base of the values the formula engine computes with ({@link NumericData} and its kinds).
 */
public abstract class Data {
	protected Data() {
	}

	/** @return the value as a plain Java object */
	public abstract Object getJavaObject();
}
