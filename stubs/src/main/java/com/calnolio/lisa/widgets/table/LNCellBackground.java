package com.calnolio.lisa.widgets.table;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.table.LNCellBackground}. */
public enum LNCellBackground {
	UNIQUE_DATA_2, UNIQUE_WHITE_DISABLED;

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.table.LNCellBackground.Unique}. */
	public static class Unique {
	}
}
