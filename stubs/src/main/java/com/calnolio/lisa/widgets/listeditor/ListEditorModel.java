package com.calnolio.lisa.widgets.listeditor;

import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.Collections;
import java.util.List;

import ln.base_data.Data;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.listeditor.ListEditorModel}.
 * <p>
 * The rows of a {@link ListEditor}: their cells (value, format, type), the column labels, what rows can
 * be removed and moved, and the insertion of new rows. Below the rows the list editor shows an empty
 * row: a value entered in its master column inserts a new row
 * ({@link #isMasterColumnValueInsertable(Object)}, {@link #insertRow(int, Object)}).
 */
public interface ListEditorModel {

	int getRowCount();

	int getColumnCount();

	Object getValue(int row, int column);

	void setValue(int row, int column, Object value);

	LNCellFormat getCellFormat(int row, int column);

	LNTableCellType getCellType(int row, int column);

	int getColumnLabelRowCount();

	Data getColumnLabel(int column, int labelRow);

	/**
	 * @return how many columns the label of the column spans in the label row (1 for itself only)
	 */
	int getColumnLabelCellSpanning(int column, int labelRow);

	int getRowLabelColumnCount();

	Object getRowLabel(int row, int labelColumn);

	/**
	 * @return the column new rows are entered in, or -1 if rows are not entered in the list editor
	 */
	int getMasterColumnIndex();

	LNCellFormat getCellFormatForMasterColumnInEmptyRow();

	LNTableCellType getCellTypeForMasterColumnInEmptyRow();

	boolean isMasterColumnValueInsertable(Object value);

	/**
	 * Inserts a new row at the index, with the value entered in the master column (or null).
	 */
	void insertRow(int row, Object initialValue);

	void removeRows(List<Integer> rows);

	boolean isRowRemovable(int row);

	void moveRow(int from, int to);

	boolean isRowMovable(int row, MoveDirection direction);

	/**
	 * @return whether an empty row can be added right after the row
	 */
	boolean isEmptyRowAddableAfter(int row);

	/**
	 * @return the number of columns left that don't scroll
	 */
	int getNonScrollableColumnCount();

	boolean hasFooterRow();

	Object getFooterValue(int column);

	LNCellFormat getFooterCellFormat(int column);

	/**
	 * @return the comment of a cell (shown as its tool tip), or null
	 */
	String getCommentForCell(int row, int column);

	/**
	 * @return the actions the model adds to the toolbar and popup menu of the list editor showing it (none by
	 *         default)
	 */
	default List<ListEditorUserAction> getUserActionList(ListEditor listEditor) {
		return Collections.emptyList();
	}

	/**
	 * @return the hyperlink id of a cell, handed to the list editor's hyperlink handler when the cell is
	 *         clicked; null if the cell is no hyperlink
	 */
	default String getReference(int row, int column) {
		return null;
	}

	/**
	 * Starts a series of changes; listeners are told once at {@link #endChange()}.
	 */
	void startChange();

	void endChange();

	void setViewModeState(ViewModeState state);

	void addModelListener(ListEditorModelListener listener);

	void removeModelListener(ListEditorModelListener listener);

	/**
	 * Stands in for the framework type {@code com.calnolio.lisa.widgets.listeditor.ListEditorModel.MoveDirection}.
	 */
	enum MoveDirection {
		UP, DOWN
	}

	/**
	 * Stands in for the framework type {@code com.calnolio.lisa.widgets.listeditor.ListEditorModel.ViewModeState}:
	 * whether the list editor is shown (RUNNING) or hidden for a while (PAUSED), so the model can stop or
	 * start following its data.
	 */
	enum ViewModeState {
		RUNNING, PAUSED
	}
}
