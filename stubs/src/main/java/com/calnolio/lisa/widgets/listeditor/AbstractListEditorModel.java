package com.calnolio.lisa.widgets.listeditor;

import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.listeditor.AbstractListEditorModel}.
 * <p>
 * Base of list editor models over a list of row objects ({@link #getList()}). It keeps the master
 * column, the column count and labels, the listeners, and does removing and moving on the list; the
 * subclass gives the cell values and formats and inserts rows.
 *
 * @param <T> the type of the row objects
 */
public abstract class AbstractListEditorModel<T> implements ListEditorModel {

	private final int masterColumnIndex;
	private final int columnCount;
	private final LNTableCellType defaultCellType;
	private int columnLabelRowCount = 1;
	private int rowLabelColumnCount;
	private final List<ListEditorModelListener> listeners = new ArrayList<>();
	private int changeDepth;
	private boolean changedDuringChange;
	private LNCellFormat emptyRowFormat;

	/**
	 * A one column model.
	 *
	 * @param masterColumnIndex the column new rows are entered in, -1 for none
	 */
	protected AbstractListEditorModel(int masterColumnIndex) {
		this(masterColumnIndex, 1, LNTableCellType.STRING_CELL_TYPE);
	}

	/**
	 * A model with one column (subclasses with more override {@link #getColumnCount()}).
	 */
	protected AbstractListEditorModel(int masterColumnIndex, LNTableCellType defaultCellType) {
		this(masterColumnIndex, 1, defaultCellType);
	}

	/**
	 * @param defaultCellType the type of all cells, as far as the subclass says nothing else (null for
	 *            {@link LNTableCellType#NO_COPY_PASTE_SUPPORTED})
	 */
	protected AbstractListEditorModel(int masterColumnIndex, int columnCount, LNTableCellType defaultCellType) {
		this.masterColumnIndex = masterColumnIndex;
		this.columnCount = columnCount;
		this.defaultCellType = defaultCellType == null ? LNTableCellType.NO_COPY_PASTE_SUPPORTED : defaultCellType;
	}

	/**
	 * @return the row objects
	 */
	protected abstract List<T> getList();

	@Override
	public abstract Object getValue(int row, int column);

	@Override
	public abstract void setValue(int row, int column, Object value);

	@Override
	public abstract void insertRow(int row, Object initialValue);

	@Override
	public int getRowCount() {
		List<T> list = getList();
		return list == null ? 0 : list.size();
	}

	@Override
	public int getColumnCount() {
		return columnCount;
	}

	@Override
	public LNCellFormat getCellFormat(int row, int column) {
		return LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT;
	}

	@Override
	public LNTableCellType getCellType(int row, int column) {
		return defaultCellType;
	}

	@Override
	public int getColumnLabelRowCount() {
		return columnLabelRowCount;
	}

	public void setColumnLabelRowCount(int count) {
		this.columnLabelRowCount = count;
		fireModelChanged();
	}

	@Override
	public Data getColumnLabel(int column, int labelRow) {
		return UIText.NIL;
	}

	@Override
	public int getColumnLabelCellSpanning(int column, int labelRow) {
		return 1;
	}

	@Override
	public int getRowLabelColumnCount() {
		return rowLabelColumnCount;
	}

	public void setRowLabelColumnCount(int count) {
		this.rowLabelColumnCount = count;
		fireModelChanged();
	}

	@Override
	public Object getRowLabel(int row, int labelColumn) {
		return null;
	}

	@Override
	public int getMasterColumnIndex() {
		return masterColumnIndex;
	}

	/**
	 * @return by default a text field, so that typing into the empty row adds a row
	 */
	@Override
	public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
		if (emptyRowFormat == null) {
			emptyRowFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
			emptyRowFormat.setCellEditor(new StringField());
		}
		return emptyRowFormat;
	}

	@Override
	public LNTableCellType getCellTypeForMasterColumnInEmptyRow() {
		return defaultCellType;
	}

	/**
	 * @return by default, whether the value is not empty
	 */
	@Override
	public boolean isMasterColumnValueInsertable(Object value) {
		return value != null && !(value instanceof String && ((String) value).trim().isEmpty())
				&& !(value instanceof Data && ((Data<?>) value).isNIL()) && !(value instanceof Collection && ((Collection<?>) value).isEmpty());
	}

	/**
	 * Removes the rows from the list, the last first.
	 */
	@Override
	public void removeRows(List<Integer> rows) {
		List<Integer> sorted = new ArrayList<>(rows);
		sorted.sort((a, b) -> Integer.compare(b, a));
		List<T> list = getList();
		for (int row : sorted) {
			if (row >= 0 && row < list.size()) {
				list.remove(row);
			}
		}
		fireModelChanged();
	}

	@Override
	public boolean isRowRemovable(int row) {
		return row >= 0 && row < getRowCount();
	}

	@Override
	public void moveRow(int from, int to) {
		List<T> list = getList();
		T object = list.remove(from);
		list.add(to, object);
		fireModelChanged();
	}

	@Override
	public boolean isRowMovable(int row, MoveDirection direction) {
		return direction == MoveDirection.UP ? row > 0 && row < getRowCount() : row >= 0 && row < getRowCount() - 1;
	}

	@Override
	public boolean isEmptyRowAddableAfter(int row) {
		return false;
	}

	@Override
	public int getNonScrollableColumnCount() {
		return 0;
	}

	@Override
	public boolean hasFooterRow() {
		return false;
	}

	@Override
	public Object getFooterValue(int column) {
		return null;
	}

	@Override
	public LNCellFormat getFooterCellFormat(int column) {
		return LNCellFormatFactory.FORMAT_ROW_SUM_LEFT;
	}

	@Override
	public String getCommentForCell(int row, int column) {
		return null;
	}

	@Override
	public void setViewModeState(ViewModeState state) {
	}

	@Override
	public void startChange() {
		changeDepth++;
	}

	@Override
	public void endChange() {
		if (changeDepth > 0 && --changeDepth == 0 && changedDuringChange) {
			changedDuringChange = false;
			fireModelChanged();
		}
	}

	@Override
	public void addModelListener(ListEditorModelListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeModelListener(ListEditorModelListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Tells the list editors that the rows may have changed anywhere (once at the end of a change
	 * started with {@link #startChange()}).
	 */
	protected void fireModelChanged() {
		tellModelChanged();
	}

	/** Tells the list editors that the rows may have changed, without what subclasses add to {@link #fireModelChanged()}. */
	final void tellModelChanged() {
		if (changeDepth > 0) {
			changedDuringChange = true;
			return;
		}
		for (ListEditorModelListener listener : new ArrayList<>(listeners)) {
			listener.modelChanged();
		}
	}

	/**
	 * Tells the list editors that the values of a column changed.
	 */
	protected void fireColumnValueChanged(int column) {
		if (changeDepth > 0) {
			changedDuringChange = true;
			return;
		}
		for (ListEditorModelListener listener : new ArrayList<>(listeners)) {
			listener.columnValueChanged(column);
		}
	}
}
