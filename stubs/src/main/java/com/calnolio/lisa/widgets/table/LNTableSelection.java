package com.calnolio.lisa.widgets.table;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.table.LNTableSelection}. */
public class LNTableSelection {

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.table.LNTableSelection.CellIterator}. */
	public static class CellIterator {
	}
}
