package com.calnolio.lisa.widgets.listeditor;

import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.List;

import ln.base_data.Data;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.listeditor.SimpleListEditorModel}: a one
 * column list editor over a list of values, which it changes in place.
 *
 * @param <T> the type of the values
 */
public class SimpleListEditorModel<T> extends AbstractListEditorModel<T> {

	private List<T> list;
	private final Data columnTitle;
	private final LNCellFormat cellFormat;
	private final LNTableCellType cellType;

	public SimpleListEditorModel(List<T> list, Data columnTitle, LNCellFormat cellFormat, LNTableCellType cellType) {
		super(0, 1, cellType);
		this.list = list;
		this.columnTitle = columnTitle;
		this.cellFormat = cellFormat;
		this.cellType = cellType;
	}

	@Override
	protected List<T> getList() {
		return list;
	}

	/**
	 * Shows another list.
	 */
	protected void setList(List<T> list) {
		this.list = list;
		fireModelChanged();
	}

	@Override
	public Object getValue(int row, int column) {
		return list.get(row);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void setValue(int row, int column, Object value) {
		list.set(row, (T) value);
		fireModelChanged();
	}

	@Override
	@SuppressWarnings("unchecked")
	public void insertRow(int row, Object initialValue) {
		list.add(Math.min(row, list.size()), (T) initialValue);
		fireModelChanged();
	}

	@Override
	public LNCellFormat getCellFormat(int row, int column) {
		return cellFormat;
	}

	@Override
	public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
		return cellFormat;
	}

	@Override
	public LNTableCellType getCellType(int row, int column) {
		return cellType;
	}

	@Override
	public Data getColumnLabel(int column, int labelRow) {
		return columnTitle;
	}
}
