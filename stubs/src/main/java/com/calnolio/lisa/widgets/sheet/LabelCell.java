package com.calnolio.lisa.widgets.sheet;

import com.calnolio.lisa.widgets.table.LNCellFormat;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.sheet.LabelCell}: a label of a column or
 * row of a {@link Sheet}: its own value, format (else that of its label row or column) and controller; a
 * column label can span further columns.
 */
public class LabelCell extends Cell {

	private final LNCellFormat[] ownerFormat;
	private int spanning = 1;

	LabelCell(Sheet sheet, Column column, LNCellFormat[] ownerFormat) {
		super(sheet, column);
		this.ownerFormat = ownerFormat;
	}

	public void setSpanning(int spanning) {
		this.spanning = Math.max(1, spanning);
	}

	@Override
	public Object getValue() {
		CellFormula own = getOwnFormula();
		return own != null ? own.getValue(this) : getOwnValue();
	}

	@Override
	public CellFormula getFormula() {
		return getOwnFormula();
	}

	@Override
	public LNCellFormat getFormat() {
		return getOwnFormat() != null ? getOwnFormat() : ownerFormat[0];
	}

	@Override
	public CellControllerAdapter getController() {
		return getOwnController();
	}

	@Override
	public int getRowIndex() {
		return -1;
	}
}
