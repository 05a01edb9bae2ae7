package com.calnolio.lisa.widgets.layout;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.layout.FormLayout}. */
public class FormLayout {

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.layout.FormLayout.ColumnWidthController}. */
	public static class ColumnWidthController {
	}

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.layout.FormLayout.HideMode}. */
	public enum HideMode {
		REMOVE_EMPTY_ROWS, REMOVE_NOTHING;
	}
}
