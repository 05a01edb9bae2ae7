package com.calnolio.lisa.datawrapper.legacy;

/** Stands in for the framework type {@code com.calnolio.lisa.datawrapper.legacy.DecimalData}. */
public class DecimalData {

	/** Stands in for the framework type {@code com.calnolio.lisa.datawrapper.legacy.DecimalData.Type}. */
	public static class Type {
	}
}
