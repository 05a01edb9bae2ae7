package calnolio.api.dashboard.table;

import com.calnolio.lisa.widgets.table.TableCell;

/** Stands in for the framework type {@code calnolio.api.dashboard.table.DefaultTableCell}: a cell of a table, by row and column. */
public class DefaultTableCell implements TableCell {
	private final int row;
	private final int column;

	public DefaultTableCell(int row, int column) {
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

	@Override
	public boolean equals(Object obj) {
		return obj instanceof DefaultTableCell c && c.row == row && c.column == column;
	}

	@Override
	public int hashCode() {
		return row * 31 + column;
	}
}
