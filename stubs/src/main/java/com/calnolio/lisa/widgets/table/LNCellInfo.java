package com.calnolio.lisa.widgets.table;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.table.LNCellInfo}.
 * <p>
 * What a cell editor is told when editing starts: the cell's row and column and its content. An
 * editor may replace the content before it shows it.
 */
public class LNCellInfo {

	private final int currentRow;
	private final int currentColumn;
	private Object cellContent;

	public LNCellInfo(int currentRow, int currentColumn, Object cellContent) {
		this.currentRow = currentRow;
		this.currentColumn = currentColumn;
		this.cellContent = cellContent;
	}

	public int getCurrentRow() {
		return currentRow;
	}

	public int getCurrentColumn() {
		return currentColumn;
	}

	public Object getCellContent() {
		return cellContent;
	}

	public void setCellContent(Object cellContent) {
		this.cellContent = cellContent;
	}
}
