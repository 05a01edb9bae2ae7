package com.calnolio.lisa.widgets.listeditor;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.listeditor.AbstractColumnBasedListEditorModel}.
 * <p>
 * A list editor model made of {@link Column}s over a list of row objects. An edit changes a copy of the
 * row object ({@link CopyCreator}), which replaces the original if the column took the value; a new row
 * object comes from the {@link NewRowObjectCreator}. The changed list is set with {@link #setList(List)}.
 *
 * @param <T> the type of the row objects
 */
public abstract class AbstractColumnBasedListEditorModel<T> extends AbstractListEditorModel<T> {

	private final UIContext uiContext;
	private final List<Column<T>> columns;
	private final NewRowObjectCreator<T> newRowObjectCreator;
	private final CopyCreator<T> copyCreator;

	protected AbstractColumnBasedListEditorModel(int masterColumnIndex, UIContext uiContext, List<Column<T>> columns,
			NewRowObjectCreator<T> newRowObjectCreator, CopyCreator<T> copyCreator) {
		super(masterColumnIndex, columns.size(), null);
		this.uiContext = uiContext;
		this.columns = new ArrayList<>(columns);
		this.newRowObjectCreator = newRowObjectCreator;
		this.copyCreator = copyCreator;
	}

	protected UIContext getUIContext() {
		return uiContext;
	}

	/**
	 * Replaces the row objects.
	 */
	protected abstract void setList(List<T> list);

	@Override
	public int getColumnCount() {
		return columns.size();
	}

	@Override
	public Object getValue(int row, int column) {
		return columns.get(column).getValue(getList().get(row), row);
	}

	@Override
	public void setValue(int row, int column, Object value) {
		List<T> list = new ArrayList<>(getList());
		T original = list.get(row);
		T copy = copyCreator == null ? original : copyCreator.createCopy(original);
		if (copy == null) {
			copy = original;
		}
		if (columns.get(column).updateRowObject(copy, value, row)) {
			list.set(row, copy);
			setList(list);
			fireModelChanged();
		}
	}

	@Override
	public void insertRow(int row, Object initialValue) {
		T object = newRowObjectCreator == null ? null : newRowObjectCreator.createNewObject(row, initialValue);
		if (object != null) {
			List<T> list = new ArrayList<>(getList());
			list.add(Math.min(row, list.size()), object);
			setList(list);
			fireModelChanged();
		}
	}

	@Override
	public void removeRows(List<Integer> rows) {
		List<T> list = new ArrayList<>(getList());
		List<Integer> sorted = new ArrayList<>(rows);
		sorted.sort((a, b) -> Integer.compare(b, a));
		for (int row : sorted) {
			if (row >= 0 && row < list.size()) {
				list.remove(row);
			}
		}
		setList(list);
		fireModelChanged();
	}

	@Override
	public void moveRow(int from, int to) {
		List<T> list = new ArrayList<>(getList());
		list.add(to, list.remove(from));
		setList(list);
		fireModelChanged();
	}

	@Override
	public LNCellFormat getCellFormat(int row, int column) {
		return columns.get(column).getCellFormat(getList().get(row));
	}

	@Override
	public LNTableCellType getCellType(int row, int column) {
		return columns.get(column).getCellType(getList().get(row));
	}

	@Override
	public Data getColumnLabel(int column, int labelRow) {
		return columns.get(column).getColumnLabel(labelRow);
	}

	/**
	 * Stands in for the framework type {@code com.calnolio.lisa.widgets.listeditor.AbstractColumnBasedListEditorModel.NewRowObjectCreator}.
	 */
	@FunctionalInterface
	public interface NewRowObjectCreator<T> {
		/**
		 * @return the new row object for the value entered in the empty row, or null to insert nothing
		 */
		T createNewObject(int rowIndex, Object initialValue);
	}

	/**
	 * Makes the copy of a row object that an edit changes.
	 */
	@FunctionalInterface
	public interface CopyCreator<T> {
		T createCopy(T original);
	}
}
