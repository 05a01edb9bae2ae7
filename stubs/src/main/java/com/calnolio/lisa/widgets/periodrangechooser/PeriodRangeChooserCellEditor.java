package com.calnolio.lisa.widgets.periodrangechooser;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.periodrangechooser.PeriodRangeChooserCellEditor}. */
public class PeriodRangeChooserCellEditor {

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.periodrangechooser.PeriodRangeChooserCellEditor.MonthSelectMode}. */
	public enum MonthSelectMode {
		ALL_MONTH;
	}
}
