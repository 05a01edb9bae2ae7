package com.calnolio.lisa.widgets.field.datafield.i18n;

import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.listeditor.AbstractPanelModelListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.LanguageTag;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.field.datafield.i18n.LanguageListEditorModel}:
 * a list editor of the languages ({@link LanguageTag}s) a panel model holds under a key; new languages are
 * picked from the available ones, each language at most once.
 */
public class LanguageListEditorModel extends AbstractPanelModelListEditorModel<LanguageTag> {

	private static final LNTableCellType CELL_TYPE = LNTableCellType.createNonStringPastableCellType("language");

	private final boolean readOnly;
	private final LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
	private final LNCellFormat emptyRowFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

	/**
	 * @param readOnly whether the languages can only be looked at
	 */
	public LanguageListEditorModel(PanelModel panelModel, String key, boolean readOnly) {
		super(panelModel, readOnly ? -1 : 0, 1, CELL_TYPE, key);
		this.readOnly = readOnly;
		emptyRowFormat.setCellEditor(new ListSelectionField<>(LocaleNode.AVAILABLE_LOCALE_NODES));
	}

	@Override
	public Object getValue(int row, int column) {
		return LocaleNode.findLocaleNodeFor(getList().get(row));
	}

	@Override
	public void setValue(int row, int column, Object value) {
		if (!readOnly && value instanceof LocaleNode) {
			List<LanguageTag> list = new ArrayList<>(getList());
			list.set(row, ((LocaleNode) value).getLanguageTag());
			setList(list);
		}
	}

	@Override
	public boolean isMasterColumnValueInsertable(Object value) {
		return !readOnly && value instanceof LocaleNode && !getList().contains(((LocaleNode) value).getLanguageTag());
	}

	@Override
	public void insertRow(int row, Object initialValue) {
		if (isMasterColumnValueInsertable(initialValue)) {
			List<LanguageTag> list = new ArrayList<>(getList());
			list.add(Math.min(row, list.size()), ((LocaleNode) initialValue).getLanguageTag());
			setList(list);
		}
	}

	@Override
	public boolean isRowRemovable(int row) {
		return !readOnly && super.isRowRemovable(row);
	}

	@Override
	public LNCellFormat getCellFormat(int row, int column) {
		return cellFormat;
	}

	@Override
	public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
		return emptyRowFormat;
	}

	@Override
	public Data getColumnLabel(int column, int labelRow) {
		return UIText.DE("Sprache");
	}
}
