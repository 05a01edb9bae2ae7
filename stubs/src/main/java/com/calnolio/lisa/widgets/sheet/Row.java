package com.calnolio.lisa.widgets.sheet;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.sheet.Row}: a row of a {@link Sheet};
 * its formula computes the values of its cells that have no formula of their own.
 */
public class Row {

	private final Sheet sheet;
	private CellFormula formula;

	Row(Sheet sheet) {
		this.sheet = sheet;
	}

	public int getRowIndex() {
		return sheet.indexOfRow(this);
	}

	public Cell getCell(int column) {
		return sheet.getCell(getRowIndex(), column);
	}

	/**
	 * @return the formula of the row's cells (as far as they have none of their own), or null
	 */
	public CellFormula getFormula() {
		return formula;
	}

	public void setFormula(CellFormula formula) {
		this.formula = formula;
	}
}
