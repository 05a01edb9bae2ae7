/*
 * Table model for the fixed target columns of the column-to-row transformer. Each row shows a key
 * label, an editable column name and an editable data type. Rows cannot be inserted or removed,
 * and the list must hold at least two rows; the constructor gives each of them a VarChar type if
 * it has none. Changing a data type notifies the registered KeyColumnListeners, such as the base
 * column model, before this model fires its own change event.
 */
package com.calnolio.common.dom.script.sections.pipeline.transformers.columntorowtransformer;

import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.script.elements.DataTypeBuilder;
import com.calnolio.common.dom.script.elements.StaticDataTypeBuilder;
import com.calnolio.common.dom.script.elements.transformers.columntorowtransformer.ColumnToRowTargetColumnContainer;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.listeditor.AbstractPanelModelListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;

import org.jetbrains.annotations.NotNull;

class ColumnToRowTargetColumnListEditorModel extends AbstractPanelModelListEditorModel<ColumnToRowTargetColumnContainer> {

	/**
	 * The three formats are static, so setDataTypeCellEditor changes the data type editor for
	 * every instance.
	 */
	private static LNCellFormat dataTypeFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
	private static LNCellFormat targetKeyFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
	private static LNCellFormat columnNameFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

	static {
		columnNameFormat.setCellEditor(new StringField());
	}

	/**
	 * This list is initialised before the constructor body runs and is still empty while
	 * initDefaultValues writes defaults, so those first type changes reach no listener.
	 */
	private final List<KeyColumnListener> keyColumnListeners = new ArrayList<KeyColumnListener>();


	public interface KeyColumnListener {

		public void keyColumnChanged();
	}


	ColumnToRowTargetColumnListEditorModel(DOMDPSectionModel model) {
		super(model, 0, 3, LNTableCellType.NO_COPY_PASTE_SUPPORTED, "targetColumns");
		initDefaultValues();
	}


	/**
	 * Adding the same listener twice has no effect, so it is notified once per change.
	 */
	public void addKeyColumnListener(KeyColumnListener listener) {
		if (!keyColumnListeners.contains(listener))
			keyColumnListeners.add(listener);

	}


	public void removeKeyColumnListener(KeyColumnListener listener) {
		keyColumnListeners.remove(listener);

	}


	@Override
	public boolean isMasterColumnValueInsertable(Object o) {
		throw new UnsupportedOperationException("cannot insert rows!");
	}


	@Override
	public boolean isRowRemovable(int row) {
		return false;
	}


	@Override
	public void insertRow(int index, Object o) {
		throw new UnsupportedOperationException("cannot insert rows!");
	}


	public Object getValue(int row, int column) {

		ColumnToRowTargetColumnContainer container = getList().get(row);

		switch (column) {
		case 0:
			// Column 0 shows the key's display name and is read-only; setValue rejects it.
			return container.getTargetColumnKey().getDisplayableName();
		case 1: {
			return container.getColumnName();
		}
		case 2:{
			return container.getDataTypeBuilder();
		}

		default:
			throw new IllegalArgumentException("invalid column index: " + column);
		}
	}


	public void setValue(int row, int column, Object object) {
		ColumnToRowTargetColumnContainer container = getList().get(row);

		switch (column) {
		case 0:
			throw new UnsupportedOperationException("snh: column '" + column + "' is not editable!");
		case 1:
			container.setColumnName((String) object);
			fireModelChanged();
			break;
		case 2: {
			container.setDataTypeBuilder((DataTypeBuilder) object);
			// Only type edits notify listeners; a name edit in column 1 does not. For either row,
			// listeners run before this model fires its own change event.
			notifyKeyColumnListeners();
			fireModelChanged();
		}
			break;
		default:
			throw new IllegalArgumentException("invalid column index: " + column);
		}
	}


	public LNCellFormat getCellFormat(int row, int column) {
		ColumnToRowTargetColumnContainer container = getList().get(row);

		switch (column) {
		case 0:
			return targetKeyFormat;
		case 1: {
			return columnNameFormat;
		}

		case 2: {
			return dataTypeFormat;
		}
		default:
			throw new IllegalArgumentException("invalid column index: " + column);
		}
	}


	public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
		return targetKeyFormat;
	}


	/**
	 * Column 0 opts out of copy and paste, while name and type cells are handled as strings.
	 */
	public LNTableCellType getCellType(int row, int column) {
		switch (column) {
		case 2:
		case 1: {
			return LNTableCellType.STRING_CELL_TYPE;
		}
		case 0:
			return LNTableCellType.NO_COPY_PASTE_SUPPORTED;

		default:
			throw new IllegalArgumentException("invalid column index: " + column);
		}
	}


	@Override
	@NotNull
	public Data getColumnLabel(int column, int row) {
		switch (column) {
		case 1: {
			return UIText.DE("Spaltenname");
		}
		case 2: {
			return UIText.DE("Datentyp");
		}
		case 0: {
			return Text.NIL;
		}
		default:
			throw new IllegalArgumentException("invalid column index: " + column);
		}

	}


	void setDataTypeCellEditor(LNCellEditor cellEditor) {
		dataTypeFormat.setCellEditor(cellEditor);
	}


	/**
	 * Reads rows 0 and 1 directly, so the list must already contain two rows. Each default written
	 * through setValue also fires a model change.
	 */
	private void initDefaultValues() {
		// set default data type for row#0
		Object value = getValue(0, 2);
		if (value == null) {

			setValue(0, 2, StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE));
		}

		// set default data type for row#1
		value = getValue(1, 2);
		if (value == null) {

			setValue(1, 2, StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE));
		}
	}


	/**
	 * Listeners are called in the order they were registered.
	 */
	private void notifyKeyColumnListeners() {
		for (KeyColumnListener l : keyColumnListeners) {
			l.keyColumnChanged();
		}
	}
}
