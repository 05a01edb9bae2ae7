package com.calnolio.lisa.widgets.table;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.table.ColumnWidthContainer}: the
 * width of one column, as handed to a format model in one go with others.
 */
public class ColumnWidthContainer {

	private final int column;
	private final int width;

	public ColumnWidthContainer(int column, int width) {
		this.column = column;
		this.width = width;
	}

	public int getColumn() {
		return column;
	}

	public int getWidth() {
		return width;
	}
}
