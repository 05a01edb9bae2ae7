package com.calnolio.lisa.widgets.table;

import javax.swing.table.AbstractTableModel;

import ln.base_data.Data;
import ln.base_data.locale.DisplayDataFormatContextManager;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.table.AbstractLNTableModel}.
 * <p>
 * The data of an {@link LNTable}: the data cells, the column labels (one or more label rows over the
 * columns) and the row labels (label columns left of the data, which the table shows as a row header).
 * As a Swing table model it holds the data cells.
 */
public abstract class AbstractLNTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	protected AbstractLNTableModel() {
	}

	/**
	 * @return the value of the data cell
	 */
	public abstract Object getDataItem(int row, int column);

	/**
	 * Writes a data cell.
	 *
	 * @return whether the value was taken
	 */
	protected abstract boolean setDataItem(int row, int column, Object value);

	/**
	 * @return the number of column label rows above the data
	 */
	public abstract int getColumnLabelRowCount();

	/**
	 * @return the number of row label columns left of the data
	 */
	public abstract int getRowLabelColumnCount();

	/**
	 * @return the label of a data column in the given label row
	 */
	public abstract Object getColumnLabel(int labelRow, int column);

	/**
	 * @return the label of a data row in the given label column
	 */
	public abstract Object getRowLabel(int row, int labelColumn);

	/**
	 * @return the kind of value in a data cell, which decides copy and paste
	 */
	public LNTableCellType getCellType(int row, int column) {
		return LNTableCellType.STRING_CELL_TYPE;
	}

	/**
	 * Tells the table that the whole content (and perhaps the columns) changed.
	 */
	public void fireTableModelChanged() {
		fireTableStructureChanged();
	}

	@Override
	public Object getValueAt(int row, int column) {
		return getDataItem(row, column);
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		if (setDataItem(row, column, value)) {
			fireTableRowsUpdated(row, row);
		}
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return true;
	}

	@Override
	public String getColumnName(int column) {
		StringBuilder text = new StringBuilder();
		for (int labelRow = 0; labelRow < getColumnLabelRowCount(); labelRow++) {
			String label = labelText(getColumnLabel(labelRow, column));
			if (!label.isEmpty()) {
				if (text.length() > 0) {
					text.append(" / ");
				}
				text.append(label);
			}
		}
		return text.toString();
	}

	/**
	 * @return the display text of a label value
	 */
	static String labelText(Object label) {
		if (label == null) {
			return "";
		}
		if (label instanceof Data) {
			String s = DisplayDataFormatContextManager.toDisplayString((Data<?>) label);
			return s == null ? "" : s;
		}
		return label.toString();
	}
}
