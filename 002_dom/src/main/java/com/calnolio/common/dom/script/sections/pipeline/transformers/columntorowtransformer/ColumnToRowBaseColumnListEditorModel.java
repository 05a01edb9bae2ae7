/*
 * Table model for the base columns of the column-to-row transformer. Each row names an input
 * column, shows its data type, holds a key value typed by the key target column and, for numeric
 * input columns, an invert flag. Column names are typed into a combo-box editor that
 * setColumnNameEditor must install first, and findMatchingItem resolves entries against that
 * editor without regard to case. Input types and the key target column are read from the shared
 * section model. The class listens to the target column model, so a change to the key target type
 * converts or clears every stored key value.
 */
package com.calnolio.common.dom.script.sections.pipeline.transformers.columntorowtransformer;

import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.DataTypeBuilder;
import com.calnolio.common.dom.script.elements.transformers.columntorowtransformer.ColumnToRowBaseColumnContainer;
import com.calnolio.common.dom.script.elements.transformers.columntorowtransformer.ColumnToRowTargetColumnContainer;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.datawrapper.data.DataTypeCellFormatFactory;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.combobox.LNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.listeditor.AbstractPanelModelListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.num.NumericData;
import ln.base_data.other.UserDefinedDataType;

import org.jetbrains.annotations.NotNull;

class ColumnToRowBaseColumnListEditorModel extends AbstractPanelModelListEditorModel<ColumnToRowBaseColumnContainer>
	implements
		ColumnToRowTargetColumnListEditorModel.KeyColumnListener {

	/**
	 * This format is per instance, unlike the two static formats, because setColumnNameEditor
	 * installs this model's own combo-box editor on it.
	 */
	private LNCellFormat columnNameFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
	private static LNCellFormat plainFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
	/**
	 * Shared by all instances; the static block gives it a single check box that serves as both
	 * editor and renderer.
	 */
	private static LNCellFormat checkBoxFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();

	static {
		LNCheckBox checkBox = new LNCheckBox();
		checkBoxFormat.setCellEditor(checkBox);
		checkBoxFormat.setCellRenderer(checkBox.getCellRenderer());
	}

	private final UIContext uiContext;
	private final DOMDPSectionModel model;


	ColumnToRowBaseColumnListEditorModel(UIContext uiContext, DOMDPSectionModel model) {
		super(model, 0, LNTableCellType.STRING_CELL_TYPE, "baseColumns");
		this.uiContext = uiContext;
		this.model = model;
	}


	/**
	 * Shows the fourth (invert) column only when at least one base column's input type is numeric.
	 * For example, a text column plus a numeric column gives 4, while an empty or all-text list
	 * gives 3. Names missing from the input data are skipped.
	 */
	@Override
	public int getColumnCount() {
		ColumnMetaData inputData = getInputData();
		for (ColumnToRowBaseColumnContainer container : getList()) {
			DataTypeBuilder builder = inputData.getDataTypeBuilder(container.getColumnName());
			if (builder != null && builder.getDataType().NIL() instanceof NumericData)
				return 4;
		}
		return 3;
	}


	/**
	 * Typed text is first resolved to the combo spelling, so an entry that differs only in case
	 * from an existing base column is rejected. Text with no match resolves to null, is unequal to
	 * every name and returns true; insertRow then ignores it.
	 */
	public boolean isMasterColumnValueInsertable(Object o) {
		String item = findMatchingItem(String.valueOf(o));
		for (ColumnToRowBaseColumnContainer container : getList()) {
			if (container.getColumnName().equals(item))
				return false;
		}
		return true;
	}


	public void insertRow(int rowIndex, Object o) {
		String columnName = findMatchingItem(String.valueOf(o));
		// Unknown column names are dropped without inserting a row or firing a change.
		if (columnName == null)
			return;

		ColumnToRowBaseColumnContainer container = new ColumnToRowBaseColumnContainer(columnName);

		// set the default key value
		DataTypeBuilder targetColBuilder = getKeyTargetColumn().getDataTypeBuilder();
		// Without a key target type, the new row starts with no key value, which getValue and
		// keyColumnChanged treat as unset.
		if (targetColBuilder != null) {
			container.setKeyValue(targetColBuilder.getDataType().getBaseDataType().NIL());
		}

		// insert the new column to base columns
		getList().add(rowIndex, container);
		fireModelChanged();
	}


	public Object getValue(int rowIndex, int columnIndex) {
		ColumnToRowBaseColumnContainer container = getList().get(rowIndex);
		DataTypeBuilder dataTypeBuilder = getInputData().getDataTypeBuilder(container.getColumnName());
		switch (columnIndex) {
		case 0:
			return container.getColumnName();
		case 1:
			return dataTypeBuilder;
		case 2: {
			// The key cell is blank when either the stored value or the key target type is
			// missing; otherwise the value is converted for display with that type.
			if (container.getKeyValue() == null)
				return null;

			DataTypeBuilder keyTargetBuilder = getKeyTargetColumn().getDataTypeBuilder();
			if (keyTargetBuilder == null)
				return null;

			return DataTypeCellFormatFactory.getDisplayableObjectForDataType(keyTargetBuilder.getDataType(),
				DataUtil.getJavaObject(container.getKeyValue()));
		}
		case 3:
			// The invert flag exists only for numeric input columns; null is returned for other
			// columns and for names missing from the input data, matching the formats chosen in
			// getCellFormat.
			return dataTypeBuilder == null || !(dataTypeBuilder.getDataType().getBaseDataType().NIL() instanceof NumericData) ? null
				: container.isInvertValue();
		default:
			throw new IllegalArgumentException("invalid column index: " + columnIndex);
		}
	}


	public void setValue(int rowIndex, int columnIndex, Object value) {
		ColumnToRowBaseColumnContainer container = getList().get(rowIndex);
		switch (columnIndex) {
		case 0: {
			// Text that matches no combo entry leaves the old name in place, though the change
			// event below still fires.
			String item = findMatchingItem(String.valueOf(value));
			if (item != null)
				container.setColumnName(item);

			break;
		}
		case 1:
			throw new UnsupportedOperationException("snh: column '" + columnIndex + "' is not editable!");
		case 2: {
			UserDefinedDataType dataType = getKeyTargetColumn().getDataTypeBuilder().getDataType();
			// Clearing the cell stores the base type's NIL rather than null, so the row keeps a
			// typed key value. Other input is read as a Java object from the cell and converted to
			// the key target type.
			if (value == null)
				container.setKeyValue(dataType.getBaseDataType().NIL());
			else
				container.setKeyValue(DataUtil.convertValue(dataType, DataTypeCellFormatFactory.getJavaObjectFromCell(dataType, value)));

			break;
		}
		case 3:
			container.setInvertValue((Boolean) value);
			break;

		default:
			throw new IllegalArgumentException("invalid column index: " + columnIndex);
		}
		// Every accepted edit ends with one model change event, including an unmatched name in
		// column 0.
		fireModelChanged();
	}


	public LNCellFormat getCellFormat(int rowIndex, int columnIndex) {
		ColumnToRowBaseColumnContainer container = getList().get(rowIndex);
		DataTypeBuilder dataTypeBuilder = getInputData().getDataTypeBuilder(container.getColumnName());
		DataTypeBuilder keyTargetDT = getKeyTargetColumn().getDataTypeBuilder();

		switch (columnIndex) {
		case 0:
			return columnNameFormat;
		case 1:
			return plainFormat;
		case 2:
			// The last argument is true only when column 2 is the master column.
			return keyTargetDT == null ? plainFormat : DataTypeCellFormatFactory.getCellFormatForData(uiContext, container.getKeyValue(),
					getMasterColumnIndex() == columnIndex);
		case 3:
			return dataTypeBuilder == null || !(dataTypeBuilder.getDataType().getBaseDataType().NIL() instanceof NumericData) ? plainFormat
				: checkBoxFormat;
		default:
			throw new IllegalArgumentException("invalid column index: " + columnIndex);
		}
	}


	public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
		return columnNameFormat;
	}


	public LNTableCellType getCellType(int rowIndex, int columnIndex) {
		switch (columnIndex) {
		case 0:
		case 1:
			return LNTableCellType.STRING_CELL_TYPE;
		case 2: {
			DataTypeBuilder builder = getKeyTargetColumn().getDataTypeBuilder();
			// With no key target type, the key column has no cell type.
			if (builder == null)
				return null;

			return DataTypeCellFormatFactory.getCellTypeFromDataType(builder.getDataType());
		}
		case 3:
			return LNTableCellType.BOOLEAN_CELL_TYPE;
		default:
			throw new IllegalArgumentException("invalid column index: " + columnIndex);
		}
	}


	@Override
	@NotNull
	public Data getColumnLabel(int columnIndex, int rowIndex) {
		switch (columnIndex) {
		case 0:
			return UIText.DE("Spalte");
		case 1:
			return UIText.DE("Datentyp");
		case 2:
			return UIText.DE("Schlüssel");
		case 3:
			return UIText.DE("Wert * -1");
		default:
			throw new IllegalArgumentException("invalid column index: " + columnIndex);
		}
	}


	@Override
	public void keyColumnChanged() {
		DataTypeBuilder targetDT = getKeyTargetColumn().getDataTypeBuilder();
		for (ColumnToRowBaseColumnContainer container : getList()) {
			// Each row falls into one of three cases. With no key target type, the key is cleared.
			// An unset key gets the new base type's NIL. An existing key is passed to the new
			// type's accept and the result is stored.
			if (targetDT == null)
				container.setKeyValue(null);
			else if (container.getKeyValue() == null)
				container.setKeyValue(targetDT.getDataType().getBaseDataType().NIL());
			else
				container.setKeyValue(container.getKeyValue() == null ? null : targetDT.getDataType().accept(container.getKeyValue()));
		}
		// Fires once, after all rows are updated.
		fireModelChanged();
	}


	void setColumnNameEditor(LNCellEditor comboBoxFactory) {
		columnNameFormat.setCellEditor(comboBoxFactory);
	}


	/**
	 * Returns the combo entry's own spelling; for example, typed "amount" yields "Amount" when
	 * that entry is listed. Returns null when no editor is installed yet or nothing matches. The
	 * installed editor is cast to ListSelectionField.
	 */
	private String findMatchingItem(String item) {
		ListSelectionField cellEditor = (ListSelectionField) columnNameFormat.getCellEditor();
		if (cellEditor == null)
			return null;

		LNComboBoxModel model = cellEditor.getLNComboBoxModel();
		for (int i = 0; i < model.getSize(); i++) {
			String object = (String) model.getElementAt(i);
			if (object.equalsIgnoreCase(item))
				return object;
		}
		return null;
	}


	/**
	 * Reads the shared section model under a fixed key on each call, so it always sees the current
	 * contents.
	 */
	private ColumnMetaData getInputData() {
		return (ColumnMetaData) model.get("inputData");
	}


	private ColumnToRowTargetColumnContainer getKeyTargetColumn() {
		return (ColumnToRowTargetColumnContainer) model.get("keyTargetColumn");
	}
}
