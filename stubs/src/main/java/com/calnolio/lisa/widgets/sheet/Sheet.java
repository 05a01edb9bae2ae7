package com.calnolio.lisa.widgets.sheet;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.sheet.Sheet}: a small spreadsheet of cells
 * in rows and columns, with rows of column labels and columns of row labels, shown by a
 * {@link SheetTable}. Changes show after {@link #fireSheetChanged()}.
 */
public class Sheet {

	private final List<Column> columns = new ArrayList<>();
	private final List<Row> rows = new ArrayList<>();
	private final List<ColumnLabels> columnLabels = new ArrayList<>();
	private final List<RowLabels> rowLabels = new ArrayList<>();
	private final List<Runnable> listeners = new ArrayList<>();

	public Sheet() {
	}

	public Sheet(int rowCount, int columnCount) {
		for (int i = 0; i < columnCount; i++) {
			addColumn();
		}
		for (int i = 0; i < rowCount; i++) {
			addRow();
		}
	}

	/**
	 * Adds a column at the right, with a cell in every row and a label in every label row.
	 */
	public Column addColumn() {
		Column column = new Column(this);
		for (int i = 0; i < rows.size(); i++) {
			column.cells.add(new Cell(this, column));
		}
		for (ColumnLabels labels : columnLabels) {
			labels.addColumn(column);
		}
		columns.add(column);
		return column;
	}

	/**
	 * Adds a row at the bottom, with a cell in every column and a label in every label column.
	 */
	public Row addRow() {
		Row row = new Row(this);
		for (Column column : columns) {
			column.cells.add(new Cell(this, column));
		}
		for (RowLabels labels : rowLabels) {
			labels.addRow();
		}
		rows.add(row);
		return row;
	}

	/**
	 * Adds a row of column labels (below the existing ones).
	 */
	public ColumnLabels addColumnLabels() {
		ColumnLabels labels = new ColumnLabels(this);
		for (Column column : columns) {
			labels.addColumn(column);
		}
		columnLabels.add(labels);
		return labels;
	}

	/**
	 * Adds a column of row labels (right of the existing ones).
	 */
	public RowLabels addRowLabels() {
		RowLabels labels = new RowLabels(this);
		for (int i = 0; i < rows.size(); i++) {
			labels.addRow();
		}
		rowLabels.add(labels);
		return labels;
	}

	public Column getColumn(int index) {
		return columns.get(index);
	}

	public Row getRow(int index) {
		return rows.get(index);
	}

	public Cell getCell(int row, int column) {
		return columns.get(column).getCell(row);
	}

	public int getColumnCount() {
		return columns.size();
	}

	public int getRowCount() {
		return rows.size();
	}

	public List<ColumnLabels> getColumnLabels() {
		return java.util.Collections.unmodifiableList(columnLabels);
	}

	public List<RowLabels> getRowLabels() {
		return java.util.Collections.unmodifiableList(rowLabels);
	}

	int indexOfColumn(Column column) {
		return columns.indexOf(column);
	}

	int indexOfRow(Row row) {
		return rows.indexOf(row);
	}

	public void removeAllRows() {
		rows.clear();
		for (Column column : columns) {
			column.cells.clear();
		}
		for (RowLabels labels : rowLabels) {
			labels.cells.clear();
		}
	}

	public void removeAllColumns() {
		columns.clear();
		for (ColumnLabels labels : columnLabels) {
			labels.cells.clear();
		}
	}

	public void removeAllColumnLabels() {
		columnLabels.clear();
	}

	/**
	 * Removes all rows, columns and labels.
	 */
	public void clear() {
		removeAllRows();
		removeAllColumns();
		removeAllColumnLabels();
		rowLabels.clear();
	}

	/**
	 * @param listener told when the sheet changed
	 */
	public void addSheetListener(Runnable listener) {
		listeners.add(listener);
	}

	public void removeSheetListener(Runnable listener) {
		listeners.remove(listener);
	}

	/**
	 * Shows the sheet's current state in its tables.
	 */
	public void fireSheetChanged() {
		for (Runnable listener : new ArrayList<>(listeners)) {
			listener.run();
		}
	}
}
