package com.calnolio.lisa.widgets.layout;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.layout.FormGap}. */
public enum FormGap {
	BLOCK_GAP, BUTTON_GAP, DEFAULT_GAP, GAP_BETWEEN_COLUMNS, GAP_BETWEEN_HORIZONTAL_RADIO_BUTTONS, GAP_BETWEEN_ROWS, GAP_BETWEEN_TOOL_BAR_BUTTONS, MINOR_GAP, NO_GAP;
}
