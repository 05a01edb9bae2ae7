package com.calnolio.lisa.widgets.sheet;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.sheet.Row}: a row of a {@link Sheet}.
 */
public class Row {

	private final Sheet sheet;

	Row(Sheet sheet) {
		this.sheet = sheet;
	}

	public int getRowIndex() {
		return sheet.indexOfRow(this);
	}

	public Cell getCell(int column) {
		return sheet.getCell(getRowIndex(), column);
	}
}
