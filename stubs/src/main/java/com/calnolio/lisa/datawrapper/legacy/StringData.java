package com.calnolio.lisa.datawrapper.legacy;

/** Stands in for the framework type {@code com.calnolio.lisa.datawrapper.legacy.StringData}. */
public class StringData {

	/** Stands in for the framework type {@code com.calnolio.lisa.datawrapper.legacy.StringData.Type}. */
	public static class Type {
	}
}
