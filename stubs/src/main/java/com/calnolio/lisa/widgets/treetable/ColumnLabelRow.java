package com.calnolio.lisa.widgets.treetable;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.treetable.ColumnLabelRow}: a column
 * label row of a tree table, as it appears among the nodes of an export or print.
 */
public class ColumnLabelRow {

	private final int row;

	public ColumnLabelRow(int row) {
		this.row = row;
	}

	/**
	 * @return the index of the label row
	 */
	public int getRow() {
		return row;
	}
}
