package com.calnolio.lisa.widgets.table;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.table.DefaultLNTablePasteHandler}. */
public class DefaultLNTablePasteHandler {

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.table.DefaultLNTablePasteHandler.BeforePasteConfiguration}. */
	public static class BeforePasteConfiguration {
	}
}
