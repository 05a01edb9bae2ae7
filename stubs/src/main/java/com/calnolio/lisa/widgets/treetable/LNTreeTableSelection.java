package com.calnolio.lisa.widgets.treetable;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.treetable.LNTreeTableSelection}. */
public class LNTreeTableSelection {

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.treetable.LNTreeTableSelection.RangeIterator}. */
	public static class RangeIterator {
	}
}
