package com.calnolio.lisa.widgets.layout;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.layout.FormAlignment}. */
public enum FormAlignment {
	BOTH_FILL, CENTER, EAST, HORIZONTAL_FILL, LABEL_EAST, LABEL_WEST, NORTH, NORTHEAST, NORTHWEST, NORTH_FILL, VERTICAL_FILL, WEST;
}
