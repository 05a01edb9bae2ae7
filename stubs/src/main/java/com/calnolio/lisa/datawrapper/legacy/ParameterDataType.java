package com.calnolio.lisa.datawrapper.legacy;

/** Stands in for the framework type {@code com.calnolio.lisa.datawrapper.legacy.ParameterDataType}. */
public enum ParameterDataType {
	CHAR, DECIMAL, DIRECTORY, FILE;

	/** Stands in for the framework type {@code com.calnolio.lisa.datawrapper.legacy.ParameterDataType.Category}. */
	public enum Category {
		CONNECTION;
	}
}
