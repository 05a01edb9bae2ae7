package com.calnolio.lisa.widgets.listeditor;

import com.calnolio.lisa.widgets.table.LNTableCell;
import com.calnolio.lisa.widgets.table.LNTableCellRange;
import com.calnolio.lisa.widgets.table.LNTableSelection;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.listeditor.ListEditorSelection}: the
 * selection of a list editor in the rows and columns of its model (the empty row at the end counts as
 * row {@code rowCount}).
 */
public class ListEditorSelection {

	private final LNTableSelection selection;
	private final int emptyRowIndex;
	private final int columnOffset;

	/**
	 * @param selection the selection of the list editor's table
	 * @param emptyRowIndex the row of the empty row, -1 if there is none
	 * @param columnOffset the number of model columns left of the table's first column
	 */
	public ListEditorSelection(LNTableSelection selection, int emptyRowIndex, int columnOffset) {
		this.selection = selection;
		this.emptyRowIndex = emptyRowIndex;
		this.columnOffset = columnOffset;
	}

	/**
	 * @return the first selected row, -1 if none
	 */
	public int getFirstSelectedRow() {
		return selection.getFirstSelectedRow();
	}

	/**
	 * @return the row of the focused cell, -1 if none
	 */
	public int getFocusedRow() {
		LNTableCell focused = selection.getFocusedCell();
		return focused == null ? -1 : focused.getRow();
	}

	/**
	 * @return the model column of the focused cell, -1 if none
	 */
	public int getFocusedColumn() {
		LNTableCell focused = selection.getFocusedCell();
		return focused == null ? -1 : focused.getColumn() + columnOffset;
	}

	/**
	 * @return whether the empty row is selected
	 */
	public boolean isEmptyRowSelected() {
		return emptyRowIndex >= 0 && selection.contains(new LNTableCell(emptyRowIndex, Math.max(0, selection.getFirstSelectedColumn())));
	}

	/**
	 * @return the selected rows without the empty row, ascending
	 */
	public List<Integer> getSelectedRows() {
		TreeSet<Integer> rows = new TreeSet<>();
		for (int i = 0; i < selection.getRangeCount(); i++) {
			LNTableCellRange range = selection.getRangeAt(i);
			for (int row = range.getFirstPosition().getRow(); row <= range.getLastPosition().getRow(); row++) {
				if (row != emptyRowIndex && row >= 0) {
					rows.add(row);
				}
			}
		}
		return new ArrayList<>(rows);
	}

	public boolean isEmpty() {
		return getSelectedRows().isEmpty();
	}
}
