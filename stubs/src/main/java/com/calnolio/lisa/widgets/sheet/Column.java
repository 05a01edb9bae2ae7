package com.calnolio.lisa.widgets.sheet;

import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.sheet.Column}: a column of a {@link Sheet}:
 * its cells, and what its cells share unless they say otherwise: formula, format, cell type, controller;
 * its share of free width; an object the caller keeps with it.
 */
public class Column {

	private final Sheet sheet;
	final List<Cell> cells = new ArrayList<>();
	private CellFormula formula;
	private LNCellFormat format;
	private LNTableCellType cellType = LNTableCellType.STRING_CELL_TYPE;
	private CellControllerAdapter controller;
	private double columnAdjustingWeight;
	private Object userObject;

	Column(Sheet sheet) {
		this.sheet = sheet;
	}

	public int getColumnIndex() {
		return sheet.indexOfColumn(this);
	}

	public Cell getCell(int row) {
		return cells.get(row);
	}

	int indexOfCell(Cell cell) {
		return cells.indexOf(cell);
	}

	public CellFormula getFormula() {
		return formula;
	}

	public void setFormula(CellFormula formula) {
		this.formula = formula;
	}

	public LNCellFormat getFormat() {
		return format;
	}

	public void setFormat(LNCellFormat format) {
		this.format = format;
	}

	public LNTableCellType getCellType() {
		return cellType;
	}

	public void setCellType(LNTableCellType cellType) {
		this.cellType = cellType;
	}

	public CellControllerAdapter getController() {
		return controller;
	}

	public void setController(CellControllerAdapter controller) {
		this.controller = controller;
	}

	public double getColumnAdjustingWeight() {
		return columnAdjustingWeight;
	}

	/**
	 * @param weight the column's share of free width (0 keeps its width)
	 */
	public void setColumnAdjustingWeight(double weight) {
		this.columnAdjustingWeight = weight;
	}

	public Object getUserObject() {
		return userObject;
	}

	public void setUserObject(Object userObject) {
		this.userObject = userObject;
	}
}
