/*
 * Backs an editable table in which each row maps one output column either to an input column or to
 * a fixed value. The row list comes from the base list editor model under the given key, and rows
 * can only be edited, never added or removed. getValue, setValue, getCellFormat and getCellType
 * dispatch on seven column indices, and each row's useInputColumn flag decides whether its input
 * cells or its fixed-value cells are shown and editable. Data types are read from the "inputData"
 * and "outputMetaData" entries of the section model, and subclasses supply the input cell format
 * and the output header label.
 */
package com.calnolio.common.dom.script.sections.pipeline.transformers;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.transformers.OutputToInputMapping;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.datawrapper.data.DataTypeCellFormatFactory;
import com.calnolio.lisa.widgets.combobox.LNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.listeditor.AbstractPanelModelListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public abstract class OutputToInputMappingListEditorModel<T extends OutputToInputMapping> extends
		AbstractPanelModelListEditorModel<T>{

	/**
	 * Columns 0–1 describe the output column, 2–4 the input-column choice and 5–6 the fixed-value
	 * choice; the two-row header in getColumnLabelCellSpanning groups them in exactly these
	 * blocks.
	 */
	private static final int COL_COUNT = 7;
	
	private static final int OUTPUT_COL = 0;
	private static final int OUTPUT_TYPE_COL = 1;
	private static final int USE_INPUT_COL = 2;
	private static final int INPUT_COL = 3;
	private static final int INPUT_TYPE_COL = 4;
	/**
	 * The fixed-value checkbox is at index 5, to the left of the value itself at index 6.
	 */
	private static final int FIXED_VALUE_COL = 6;
	private static final int FIXED_VALUE_BOOL_COL = 5;
	
	private final DOMUIContext context;
	/**
	 * Section model that holds the mapping list and the column metadata looked up by key in
	 * getInputMetaData and getOutputMetaData.
	 */
	private final DOMDPSectionModel model;
	
	protected OutputToInputMappingListEditorModel(final DOMUIContext context, final DOMDPSectionModel model,
			final String modelKey, final LNTableCellType formatCellType) {
		// Uses the output column name as master column, so the table is keyed by output column.
		this(context, model, OUTPUT_COL, modelKey, formatCellType);
	}
	
	protected OutputToInputMappingListEditorModel(final DOMUIContext context, final DOMDPSectionModel model,
			final int masterColumn, final String modelKey, final LNTableCellType formatCellType) {
		super(model, masterColumn, COL_COUNT, formatCellType, modelKey);
		this.context = context;
		// Two header rows: row 0 holds group captions spanning several columns, and row 1 holds
		// the caption of each column (see getColumnLabel).
		setColumnLabelRowCount(2);
		this.model = model;
	}
	
	@Override
	public boolean isMasterColumnValueInsertable(final Object value) {
		// Rows mirror a fixed set of mappings, so the master column never takes new values, no row
		// can be removed and insertRow rejects every call.
		return false;
	}

	@Override
	public boolean isRowRemovable(final int rowIndex) {
		return false;
	}
	
	@Override
	public void insertRow(final int rowIndex, final Object value) {
		throw new UnsupportedOperationException("snh: list has fixed row size");
	}
	
	@Override
	public Object getValue(final int rowIndex, final int colIndex) {
		final List<T> mappings = getList();
		final T outputToInputMapping = mappings.get(rowIndex);
		
		switch (colIndex) {
		case OUTPUT_COL:
			return outputToInputMapping.getOutputColumn();
		case OUTPUT_TYPE_COL:
			// The type is looked up by the output column name, not by row position.
			return getOutputMetaData().getDataTypeBuilder(outputToInputMapping.getOutputColumn());
		case USE_INPUT_COL:
			return outputToInputMapping.isUseInputColumn();
		// Input name and type read as null while the row uses a fixed value; the stored input
		// column itself is left untouched.
		case INPUT_COL: {
			if (outputToInputMapping.isUseInputColumn()) {
				return outputToInputMapping.getInputColumn();
			} else {
				return null;
			}
		}
		case INPUT_TYPE_COL: {
			if (!outputToInputMapping.isUseInputColumn()) {
				return null;
			} else if (outputToInputMapping.getInputColumn() == null) {
				return null; 
			} else {
				return getInputMetaData().getDataTypeBuilder(outputToInputMapping.getInputColumn());
			}
		}
		case FIXED_VALUE_BOOL_COL:
			// Derived from the same flag as USE_INPUT_COL, so the two checkboxes always show
			// opposite states.
			return !outputToInputMapping.isUseInputColumn();
		case FIXED_VALUE_COL: {
			if (outputToInputMapping.isUseInputColumn()) {
				return null;
			}
			// Turns the stored Data into a Java object and then into a value the cell can render
			// for the fixed value's own data type.
			return DataTypeCellFormatFactory.getDisplayableObjectForDataType(
					UserDefinedDataType.valueOf(outputToInputMapping.getFixedValue().getDataType()),
					DataUtil.getJavaObject(outputToInputMapping.getFixedValue()));
		}
		default:
			throw new IllegalArgumentException("invalid column index: " + colIndex + "!");
		}
	}
	
	@Override
	public void setValue(int rowIndex, int colIndex, Object value) {
		final List<T> mappings = getList();
		T outputToInputMapping = mappings.get(rowIndex);
		
		switch (colIndex) {
		case OUTPUT_COL:
			// The output name is fixed; the two type columns have no case here, so writes to them
			// are ignored as well.
			break;
		case USE_INPUT_COL: {
			// A cleared checkbox arrives as null and counts as unchecked, which puts the row into
			// fixed-value mode.
			if (value == null) {
				outputToInputMapping.setUseInputColumn(false);
			} else{
				outputToInputMapping.setUseInputColumn((Boolean) value);
			}
			fireModelChanged();
			break;
		}
		case INPUT_COL: {
			// String.valueOf turns null into the text "null"; the value is kept only if it matches
			// an entry of the input editor's list, otherwise the input column becomes null.
			outputToInputMapping.setInputColumn(findListedValue(String.valueOf(value)));
			fireModelChanged();
			break;
		}
		case FIXED_VALUE_BOOL_COL: {
			// Ticking the fixed-value box turns input mode off and clearing it turns input mode
			// on; null, as in USE_INPUT_COL, ends in fixed-value mode.
			if (value != null) {
				outputToInputMapping.setUseInputColumn(!(Boolean) value);
			} else {
				outputToInputMapping.setUseInputColumn(false);
			}
			fireModelChanged();
			break;
		}
		case FIXED_VALUE_COL: {
			// The data type is taken at position rowIndex of the output metadata, and the cell
			// text is parsed as that type and converted to Data before it is stored.
			final UserDefinedDataType outputDataType = getOutputMetaData().getDataTypeBuilder(rowIndex).getDataType();
			final Object fixedValue = DataTypeCellFormatFactory.getJavaObjectFromCell(outputDataType, value);
			outputToInputMapping.setFixedValue(DataUtil.convertValue(outputDataType, fixedValue));
			fireModelChanged();
		}
		}
	}
	
	@Override
	public LNCellFormat getCellFormat(final int rowIndex, final int colIndex) {
		final List<T> mappings = getList();
		final T outputToInputMapping = mappings.get(rowIndex);
		
		switch (colIndex) {
		case OUTPUT_COL:
		case OUTPUT_TYPE_COL:
		case INPUT_TYPE_COL: {
			// Names and types are shown read-only; cloneFormat gives each cell its own copy of the
			// shared format.
			return LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
		}
		case INPUT_COL: {
			// Returning null for the inactive branch leaves that cell without an editor while the
			// row uses the other mode.
			if (outputToInputMapping.isUseInputColumn()) {
				return getInputFormat();
			} else {
				return null;
			}
		}
		case USE_INPUT_COL:
		case FIXED_VALUE_BOOL_COL: {
			return LNCellFormatFactory.createFormatCheckboxCenter();
		}
		case FIXED_VALUE_COL: {
			if (!outputToInputMapping.isUseInputColumn()) {
				// True only if a subclass passed FIXED_VALUE_COL as master column; with the
				// default OUTPUT_COL it is false.
				final boolean isMasterColumnInEmptyRow = 
						getMasterColumnIndex() == colIndex;
				return getValueFormat(outputToInputMapping, isMasterColumnInEmptyRow);
			} else {
				return null;
			}
		}
		default: {
			throw new IllegalArgumentException("invalid column index: " + colIndex + "!");
		}
		}
	}
	
	@Override
	public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
		return null;
	}
	
	/**
	 * This method has to return the format for the input value column.
	 * @return format with an editor or <code>null</code> if there's no input of any kind
	 */
	protected abstract LNCellFormat getInputFormat();

	@Override
	public LNTableCellType getCellType(final int rowIndex, final int colIndex) {
		if (colIndex == FIXED_VALUE_COL) {
			final List<T> mappings = getList();
			final T outputToInputMapping = mappings.get(rowIndex);
			// The cell type follows the data type of the stored fixed value, so each row can edit
			// a different kind of value.
			final UserDefinedDataType dataType = UserDefinedDataType.valueOf(outputToInputMapping.getFixedValue().getDataType());
			return DataTypeCellFormatFactory.getCellTypeFromDataType(dataType);
		}
		
		if (colIndex == USE_INPUT_COL || colIndex == FIXED_VALUE_BOOL_COL) {
			return LNTableCellType.BOOLEAN_CELL_TYPE;
		} else if (colIndex == INPUT_COL) {
			return LNTableCellType.STRING_CELL_TYPE;
		}
		
		// The output name and both type columns have no cell type of their own.
		return null;
	}

	@Override
	public void fireModelChanged() {
		super.fireModelChanged();
	}

	@Override
	public int getColumnLabelCellSpanning(int colIndex, int row) {
		// Spans in header row 0: the output caption covers columns 0–1, the input caption 2–4 and
		// the fixed-value caption 5–6; every other cell spans one.
		if (row != 0) {
			return 1;
		}
		if (colIndex == OUTPUT_COL) {
			return 2;
		}
		if (colIndex == USE_INPUT_COL) {
			return 3;
		}
		if (colIndex == FIXED_VALUE_BOOL_COL) {
			return 2;
		}
		return 1;
	}
	
	@NotNull
	@Override
	public Data getColumnLabel(int colIndex, int row) {
		if (row == 0) {
			// Only the first column of each spanned block has a caption in row 0; other indices
			// throw, so callers must skip cells covered by a span.
			return switch (colIndex) {
				case OUTPUT_COL -> getOutputColumnLabelName();
				case USE_INPUT_COL -> getInputColumnLabelName();
				case FIXED_VALUE_BOOL_COL -> (Data) UIText.DE("Wert festlegen");
				default -> throw new IllegalArgumentException("invalid column index: " + colIndex + "!");
			};
		}
		if (row == 1) {
			return switch (colIndex) {
				case OUTPUT_COL, INPUT_COL -> (Data) UIText.DE("Spaltenname");
				case OUTPUT_TYPE_COL, INPUT_TYPE_COL -> (Data) UIText.DE("Datentyp");
				// Checkbox columns have an empty caption in row 1, because the group caption in
				// row 0 labels them.
				case USE_INPUT_COL, FIXED_VALUE_BOOL_COL -> (Data) Text.NIL;
				case FIXED_VALUE_COL -> (Data) UIText.DE("Wert");
				default -> throw new IllegalArgumentException("invalid column index: " + colIndex + "!");
			};
		}
		throw new IllegalArgumentException("invalid columnLabelRowIndex: " + row + "!");
	}

	@NotNull
protected abstract Data getOutputColumnLabelName();
	
	@NotNull
protected Data getInputColumnLabelName() {
		return (Data) UIText.DE("Eingabespalte übernehmen");
	}
	
	protected LNCellFormat getValueFormat(final T outputToInputMapping,
			 final boolean isMasterColumnInEmptyRow) {
		return DataTypeCellFormatFactory.getCellFormatForData(context, outputToInputMapping.getFixedValue(), isMasterColumnInEmptyRow).cloneFormat();
	}

	protected ColumnMetaData getInputMetaData() {
		// Both lookups cast the section model entry directly, so these keys must hold
		// ColumnMetaData or a ClassCastException follows.
		return (ColumnMetaData) model.get("inputData");
	}
	
	protected ColumnMetaData getOutputMetaData() {
		return (ColumnMetaData) model.get("outputMetaData");
	}
	
	/**
	 * Resolves a typed name case-insensitively against the input editor's list and returns the
	 * list's own spelling, e.g. "amount" becomes "Amount" if that entry exists; returns null if
	 * there is no editor or no match.
	 */
	private String findListedValue(final String value) {
		final LNCellFormat inputFormat = getInputFormat();
		final ListSelectionField cellEditor = (ListSelectionField) inputFormat.getCellEditor();
		if (cellEditor == null) {
			return null;
		}
		
		final LNComboBoxModel model = cellEditor.getLNComboBoxModel();
		for (int i = 0; i < model.getSize(); i++) {
			final String listValue = (String) model.getElementAt(i);
			if (listValue.equalsIgnoreCase(value)) {
				return listValue;
			}
		}
		return null;
	}
}
