/*
 * Base model for a two-column label/editor table. Subclasses add rows one at a time, and each row
 * pairs a UIText label with a cell format and a cell type. The table then reads the rows by index
 * through getRowCount, getRowLabel, getCellFormat and getCellType, in the order the add calls were
 * made. The three cell formats and the visibility cell type are static and built once in the
 * static block. So every row of one kind, in every instance, shares the same format and editor
 * object.
 */
package com.calnolio.common.dom.script.java;

import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public abstract class DefaultKeyValueListEditorModel implements KeyValueListEditorModel {
	private static LNCellFormat stringCellFormat;
	private static LNCellFormat visibilityCellFormat;
	private static LNCellFormat readOnlyCellFormat;
	private static LNTableCellType visibilityCellType;
	private List<RowEntry> rows;

	static {
		stringCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
		visibilityCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
		readOnlyCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
		// This cell type is keyed by the Visibility class name, which sets visibility rows apart
		// from plain string rows, whose type is STRING_CELL_TYPE.
		visibilityCellType = new LNTableCellType(Part.Visibility.class.getName());
		// target for StringField in GUI
		stringCellFormat.setCellEditor(new StringField());
		// target for ComboBox in GUI
		ListSelectionField visibilityComboBox = new ListSelectionField(new DefaultLNComboBoxModel(Part.Visibility.values()));
		// The combo box offers every Part.Visibility constant as a choice.
		visibilityCellFormat.setCellEditor(visibilityComboBox);
	}

	public DefaultKeyValueListEditorModel() {
		rows = new ArrayList<>();
	}

	public void addRowWithStringField(@NotNull final UIText uiText) {
		rows.add(new RowEntry(uiText, stringCellFormat, LNTableCellType.STRING_CELL_TYPE));
	}

	public void addRowWithVisibiltyListSelectionField(@NotNull final UIText uiText) {
		rows.add(new RowEntry(uiText, visibilityCellFormat, visibilityCellType));
	}

	public void addRowNoEditable(@NotNull final UIText uiText) {
		// Read-only rows use readOnlyCellFormat, which gets no editor in the static block, and a
		// null cell type, so getCellType returns null for these rows.
		rows.add(new RowEntry(uiText, readOnlyCellFormat, null));
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	/**
	 * @return the UIText of the row at row index 'i'
	 */
	@Override
	@NotNull
	public UIText getRowLabel(int i) {
		// The index goes straight to the list, so any i outside 0..getRowCount()-1 throws
		// IndexOutOfBoundsException; the same holds for getCellFormat and getCellType.
		return rows.get(i).getText();
	}

	/**
	 * @return the LNCellFormat of the row at row index 'i'
	 */
	@Override
	public LNCellFormat getCellFormat(int i) {
		return rows.get(i).getCellFormat();
	}

	/**
	 * @return the LNTableCellType of the row at row index 'i'
	 */
	@Override
	public LNTableCellType getCellType(int i) {
		return rows.get(i).getCellType();
	}

	/**
	 * Custom entry class.
	 */
	private static class RowEntry {
		private UIText text;
		private LNCellFormat cellFormat;
		private LNTableCellType cellType;

		private RowEntry(@NotNull final UIText text,
						 LNCellFormat cellFormat,
						 LNTableCellType cellType) {
			this.text = text;
			this.cellFormat = cellFormat;
			this.cellType = cellType;
		}

		@NotNull
		private UIText getText() {
			return text;
		}

		private LNCellFormat getCellFormat() {
			return cellFormat;
		}

		private LNTableCellType getCellType() {
			return cellType;
		}
	}
}
