package com.calnolio.lisa.datawrapper.data;

/** Stands in for the framework type {@code com.calnolio.lisa.datawrapper.data.DataColumn}. */
public class DataColumn {

	/** Stands in for the framework type {@code com.calnolio.lisa.datawrapper.data.DataColumn.SpecialColumnFeature}. */
	public static class SpecialColumnFeature {
	}
}
