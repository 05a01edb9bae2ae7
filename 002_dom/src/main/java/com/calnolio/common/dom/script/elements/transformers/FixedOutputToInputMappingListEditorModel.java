/*
 * Backs a four-column list editor whose rows are FixedOutputToInputMapping entries, each pairing
 * an output name and type with an input column and its type. Fixed-output rows take their type
 * from the entry and cannot be removed. Other rows take their type from the input column selected
 * in column 2. Input column names and types come from the panel model's "inputData"
 * ColumnMetaData. The header has two label rows, and subclasses may replace the output heading.
 */
package com.calnolio.common.dom.script.elements.transformers;

import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.util.InternalScriptUtil;
import com.calnolio.lisa.datawrapper.data.DataTypeCellFormatFactory;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.listeditor.AbstractPanelModelListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public abstract class FixedOutputToInputMappingListEditorModel extends
		AbstractPanelModelListEditorModel<FixedOutputToInputMapping> {

	/**
	 * Shared by every row's input-column cell, with the combo box below as its editor.
	 */
	private LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
	private ListSelectionField columnSelector = new ListSelectionField();
	private final PanelModel panelModel;

	public FixedOutputToInputMappingListEditorModel(PanelModel panelModel, String listName) {
		// Passes zero and an empty name array; the column count and labels come from the overrides
		// below instead.
		super(panelModel, 0, listName, new String[] {});

		cellFormat.setCellEditor(columnSelector);
		setColumnLabelRowCount(2);
		this.panelModel = panelModel;

		// The choices are taken from "inputData" once, at construction.
		DefaultLNComboBoxModel<String> comboBoxModel = new DefaultLNComboBoxModel<String>(
				InternalScriptUtil.getColumnNames(((ColumnMetaData) this.panelModel
						.get("inputData"))));
		columnSelector.setModel(comboBoxModel);
	}

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public int getColumnLabelCellSpanning(int row, int column) {
		// Every header cell in column 0 spans two cells.
		if (column == 0)
			return 2;
		return super.getColumnLabelCellSpanning(row, column);
	}

	public void insertRow(int rowNumber, Object value) {
		// value must be a String, the new output column name; any other type throws
		// ClassCastException.
		getList().add(rowNumber, new FixedOutputToInputMapping((String) value));
		fireModelChanged();
	}

	@Override
	public boolean isRowRemovable(int row) {
		final FixedOutputToInputMapping entry = getList().get(row);
		return !entry.isFixedOutputColumn();
	}

	public Object getValue(int row, int col) {
		final FixedOutputToInputMapping entry = getList().get(row);
		final ColumnMetaData inputMetaData = ((ColumnMetaData) panelModel
				.get("inputData"));
		switch (col) {
		case 0:
			return entry.getOutputDisplayName();
		case 1:
			// Non-fixed rows report null here until an input column is chosen.
			return entry.isFixedOutputColumn() ? entry.getFixedDataType() : entry.getInputColumn() == null ? null
					: inputMetaData.getDataTypeBuilder(entry.getInputColumn());
		case 2:
			return entry.getInputColumn();
		case 3:
			return entry.getInputColumn() == null ? null : inputMetaData.getDataTypeBuilder(entry.getInputColumn());
		default:
			throw new IllegalArgumentException("invalid column index: " + col + "!");
		}
	}

	public void setValue(int row, int col, Object value) {
		// Only columns 0 and 2 are written; values for columns 1 and 3 are ignored, as getValue
		// derives them.
		final OutputToInputMapping entry = getList().get(row);
		switch (col) {
		case 0:
			entry.setOutputColumn(String.valueOf(value));
			fireModelChanged();
			break;
		case 2:
			entry.setInputColumn((String) value);
			fireModelChanged();
			break;
		}
	};

	@Override
	public LNCellFormat getCellFormat(int row, int col) {
		final FixedOutputToInputMapping entry = getList().get(row);
		switch (col) {
		case 0:
			// Fixed output names get the traversable format, other output names the left-aligned
			// string format.
			return entry.isFixedOutputColumn() ? LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat()
					: DataTypeCellFormatFactory.STRING_FORMAT_LEFT.cloneFormat();
		case 2:
			return cellFormat;
		case 1:
		case 3:
			// The two type columns get a fresh traversable format on each call.
			return LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
		default:
			return null;
		}
	}

	@Override
	public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
		return DataTypeCellFormatFactory.STRING_FORMAT_LEFT.cloneFormat();
	}

	@Override
	public @NotNull Data getColumnLabel(int row, int col) {
		// Column 0 labels the groups: rows 0 and 1 read "Ausgabe" (output), later rows "Eingabe"
		// (input); column 1 holds the headings.
		if (col == 0) {
			if (row < 2) {
				return UIText.DE("Ausgabe");
			} else {
				return UIText.DE("Eingabe");
			}
		} else if (col == 1) {
			switch (row) {
			case 0:
				return getOutputColumnHeader();
			case 1:
			case 3:
				return UIText.DE("Datentyp");
			case 2:
				return UIText.DE("Spaltenname");
			default:
				throw new IllegalArgumentException("invalid column index: " + row + "!");
			}
		} else {
			throw new IllegalArgumentException("invalid column index: " + row + "!");
		}
	}

	/**
	 * Override to change the heading above the output names; the default reads "Spaltenname"
	 * (column name).
	 */
	protected @NotNull Data getOutputColumnHeader() {
		return UIText.DE("Spaltenname");
	}

}
