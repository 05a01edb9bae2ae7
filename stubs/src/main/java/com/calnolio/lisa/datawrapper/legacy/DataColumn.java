package com.calnolio.lisa.datawrapper.legacy;

/** Stands in for the framework type {@code com.calnolio.lisa.datawrapper.legacy.DataColumn}. */
public class DataColumn {

	/** Stands in for the framework type {@code com.calnolio.lisa.datawrapper.legacy.DataColumn.SpecialColumnFeature}. */
	public static class SpecialColumnFeature {
	}
}
