package com.calnolio.lisa.widgets.listeditor;

import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.listeditor.SimplePanelModelListEditorModel}:
 * a one column list editor over the list of values a panel model holds under a key; every change sets a
 * changed copy of the list back.
 *
 * @param <T> the type of the values
 */
public class SimplePanelModelListEditorModel<T> extends AbstractPanelModelListEditorModel<T> {

	private final Data columnTitle;
	private final LNCellFormat cellFormat;
	private final LNTableCellType cellType;

	public SimplePanelModelListEditorModel(PanelModel panelModel, String key, Data columnTitle, LNCellFormat cellFormat) {
		this(panelModel, key, columnTitle, cellFormat, LNTableCellType.STRING_CELL_TYPE);
	}

	public SimplePanelModelListEditorModel(PanelModel panelModel, String key, Data columnTitle, LNCellFormat cellFormat, LNTableCellType cellType) {
		super(panelModel, 0, 1, cellType, key);
		this.columnTitle = columnTitle;
		this.cellFormat = cellFormat;
		this.cellType = cellType;
	}

	@Override
	public List<T> getList() {
		return super.getList();
	}

	@Override
	public Object getValue(int row, int column) {
		return getList().get(row);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void setValue(int row, int column, Object value) {
		List<T> list = new ArrayList<>(getList());
		list.set(row, (T) value);
		setList(list);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void insertRow(int row, Object initialValue) {
		List<T> list = new ArrayList<>(getList());
		list.add(Math.min(row, list.size()), (T) initialValue);
		setList(list);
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
