package com.calnolio.lisa.widgets.table;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.table.LNTableCell}.
 * <p>
 * A cell position in a table. A negative row is a column label row (-1 the lowest label row), a
 * negative column a row label column.
 */
public class LNTableCell implements TableCell {

	private final int row;
	private final int column;

	public LNTableCell(int row, int column) {
		this.row = row;
		this.column = column;
	}

	@Override
	public int getRow() {
		return row;
	}

	@Override
	public int getColumn() {
		return column;
	}

	/**
	 * @return whether the cell is a column label
	 */
	public boolean isColumnLabel() {
		return row < 0;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof LNTableCell && ((LNTableCell) o).row == row && ((LNTableCell) o).column == column;
	}

	@Override
	public int hashCode() {
		return row * 31 + column;
	}

	@Override
	public String toString() {
		return "(" + row + ", " + column + ")";
	}
}
