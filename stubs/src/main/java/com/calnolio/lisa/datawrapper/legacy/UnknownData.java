package com.calnolio.lisa.datawrapper.legacy;

/** Stands in for the framework type {@code com.calnolio.lisa.datawrapper.legacy.UnknownData}. */
public class UnknownData {

	/** Stands in for the framework type {@code com.calnolio.lisa.datawrapper.legacy.UnknownData.Type}. */
	public static class Type {
	}
}
