package com.calnolio.lisa.widgets.sheet;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.sheet.CellFormula}: computes the value a
 * sheet cell shows and takes the value the user enters into it.
 */
public interface CellFormula {

	Object getValue(Cell cell);

	/**
	 * @return whether the value was taken
	 */
	boolean setValue(Cell cell, Object value);
}
