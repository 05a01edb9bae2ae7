package com.calnolio.lisa.widgets.table;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.table.LNTableModelHandler}. */
public class LNTableModelHandler {

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.table.LNTableModelHandler.CellFormatHandler}. */
	public interface CellFormatHandler {
	}
}
