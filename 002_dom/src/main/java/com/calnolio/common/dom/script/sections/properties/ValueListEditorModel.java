package com.calnolio.common.dom.script.sections.properties;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.DataTypeCellFormatFactory;
import com.calnolio.lisa.datawrapper.data.MutableInputDataRow;
import com.calnolio.lisa.datawrapper.data.ValueListCapable;
import com.calnolio.lisa.widgets.listeditor.AbstractPanelModelListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * Edits the rows of values a {@link ValueListCapable} holds (e.g. the example data of a table of a
 * data model): one column for each of its columns, each cell edited as a value of the column's
 * data type. The rows are the list under the key of the section model; after a change the list
 * is set again, so the element notes it.
 */
public class ValueListEditorModel extends AbstractPanelModelListEditorModel<MutableInputDataRow> {

	private final DOMUIContext context;
	private final ValueListCapable valueList;

	public ValueListEditorModel(DOMUIContext context, DOMDPSectionModel model, String key, ValueListCapable valueList) {
		// The base gets at least one column even when the metadata has none. getColumnCount reads
		// the metadata live and can return 0.
		super(model, 0, Math.max(1, valueList.getMetaData().getColumnCount()), LNTableCellType.STRING_CELL_TYPE, key);
		this.context = context;
		this.valueList = valueList;
	}

	private DataRowMetaData getMetaData() {
		return valueList.getMetaData();
	}

	@Override
	public int getColumnCount() {
		return getMetaData().getColumnCount();
	}

	@NotNull
	@Override
	public Data getColumnLabel(int column, int labelRow) {
		return Text.safeValueOf(getMetaData().getColumnName(column));
	}

	@Override
	public Object getValue(int row, int column) {
		UserDefinedDataType type = getMetaData().getDataType(column);
		// Stored Data is unwrapped to a Java object, then shaped the way the column's data type
		// shows it in a cell.
		return DataTypeCellFormatFactory.getDisplayableObjectForDataType(type, DataUtil.getJavaObject(getList().get(row).getData(column)));
	}

	@Override
	public void setValue(int row, int column, Object value) {
		UserDefinedDataType type = getMetaData().getDataType(column);
		// The reverse of getValue: cell value to a Java object of the type, then converted to Data
		// of the column type.
		getList().get(row).set(column, DataUtil.convertValue(type, DataTypeCellFormatFactory.getJavaObjectFromCell(type, value)));
		changed();
	}

	/**
	 * A new row takes the value of the first column; the others are empty.
	 */
	@Override
	public void insertRow(int row, Object value) {
		// Every column except the first starts empty.
		MutableInputDataRow newRow = new MutableInputDataRow(getMetaData());
		UserDefinedDataType type = getMetaData().getDataType(0);
		newRow.set(0, DataUtil.convertValue(type, DataTypeCellFormatFactory.getJavaObjectFromCell(type, value)));
		// The row is added to the live list, then reported through changed().
		getList().add(row, newRow);
		changed();
	}

	@Override
	public LNCellFormat getCellFormat(int row, int column) {
		return DataTypeCellFormatFactory.getCellFormatForDataType(context, getMetaData().getDataType(column), false);
	}

	@Override
	public LNTableCellType getCellType(int row, int column) {
		return DataTypeCellFormatFactory.getCellTypeFromDataType(getMetaData().getDataType(column));
	}

	@Override
	public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
		// With no columns there is nothing to edit in the empty row. The row index -1 stands for
		// the row that does not exist yet.
		return getMetaData().getColumnCount() == 0 ? NO_CELL_EDITOR_CELL_FORMAT : getCellFormat(-1, 0);
	}

	/**
	 * The same list is set again only to report the change.
	 */
	private void changed() {
		List<MutableInputDataRow> rows = getList();
		setList(rows);
		fireModelChanged();
	}
}
