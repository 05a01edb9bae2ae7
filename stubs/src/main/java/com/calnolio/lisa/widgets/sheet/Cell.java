package com.calnolio.lisa.widgets.sheet;

import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import ln.base_data.other.Symbol;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.sheet.Cell}: one cell of a {@link Sheet}:
 * its value (its own, or computed by its formula, its row's or its column's), its format and cell type
 * (its own or its column's), its controller and its symbol.
 */
public class Cell {

	private final Sheet sheet;
	private final Column column;
	private Object value;
	private CellFormula formula;
	private LNCellFormat format;
	private LNTableCellType cellType;
	private CellControllerAdapter controller;
	private Symbol symbol = Symbol.NIL;

	Cell(Sheet sheet, Column column) {
		this.sheet = sheet;
		this.column = column;
	}

	public Sheet getSheet() {
		return sheet;
	}

	/**
	 * @return the column of the cell (null for label cells of a row label column)
	 */
	public Column getColumn() {
		return column;
	}

	public int getColumnIndex() {
		return column == null ? -1 : column.getColumnIndex();
	}

	/**
	 * @return the row of the cell, -1 if it is in no data row
	 */
	public int getRowIndex() {
		return column == null ? -1 : column.indexOfCell(this);
	}

	/**
	 * @return the value: computed by the formula if there is one, else the cell's own
	 */
	public Object getValue() {
		CellFormula f = getFormula();
		return f != null ? f.getValue(this) : value;
	}

	/**
	 * Takes a value entered by the user: the formula gets it if there is one.
	 *
	 * @return whether it was taken
	 */
	public boolean enterValue(Object newValue) {
		CellFormula f = getFormula();
		if (f != null) {
			return f.setValue(this, newValue);
		}
		this.value = newValue;
		return true;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * @return the formula of the cell, else of its row, else of its column, or null
	 */
	public CellFormula getFormula() {
		if (formula != null) {
			return formula;
		}
		int row = getRowIndex();
		CellFormula rowFormula = row < 0 ? null : sheet.getRow(row).getFormula();
		if (rowFormula != null) {
			return rowFormula;
		}
		return column == null ? null : column.getFormula();
	}

	CellFormula getOwnFormula() {
		return formula;
	}

	Object getOwnValue() {
		return value;
	}

	LNCellFormat getOwnFormat() {
		return format;
	}

	CellControllerAdapter getOwnController() {
		return controller;
	}

	public void setFormula(CellFormula formula) {
		this.formula = formula;
	}

	/**
	 * @return the format of the cell, else of its column, or null
	 */
	public LNCellFormat getFormat() {
		if (format != null) {
			return format;
		}
		return column == null ? null : column.getFormat();
	}

	public void setFormat(LNCellFormat format) {
		this.format = format;
	}

	/**
	 * @return the cell type of the cell, else of its column
	 */
	public LNTableCellType getCellType() {
		if (cellType != null) {
			return cellType;
		}
		return column == null ? LNTableCellType.STRING_CELL_TYPE : column.getCellType();
	}

	public void setCellType(LNTableCellType cellType) {
		this.cellType = cellType;
	}

	/**
	 * @return the controller of the cell, else of its column, or null
	 */
	public CellControllerAdapter getController() {
		if (controller != null) {
			return controller;
		}
		return column == null ? null : column.getController();
	}

	public void setController(CellControllerAdapter controller) {
		this.controller = controller;
	}

	/**
	 * @return the symbol shown left of the value ({@link Symbol#NIL} for none)
	 */
	public Symbol getSymbol() {
		return symbol;
	}

	public void setSymbol(Symbol symbol) {
		this.symbol = symbol == null ? Symbol.NIL : symbol;
	}
}
