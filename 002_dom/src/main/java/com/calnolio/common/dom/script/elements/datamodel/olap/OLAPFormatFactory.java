package com.calnolio.common.dom.script.elements.datamodel.olap;

import com.calnolio.common.dom.script.elements.datamodel.jdbc.JDBCDataModelTableElement;
import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a utility class with static variables to be used in the various panels and tables representing OLAP objects
 * of a rendered script.
 */
public class OLAPFormatFactory {

	/**
	 * Each format is a clone so changing one here leaves the shared factory formats untouched.
	 */
	public static final LNCellFormat NON_EDITABLE_FORMAT= LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

	public static final LNCellFormat CHECK_BOX_FORMAT;
	public static final LNCellFormat NON_EDITABLE_CHECK_BOX_FORMAT;

	public static final LNCellFormat STRING_FORMAT;

	static {
		CHECK_BOX_FORMAT = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();
		// Cloned before the editor is set, so the non-editable variant never gets the check box
		// editor.
		NON_EDITABLE_CHECK_BOX_FORMAT = CHECK_BOX_FORMAT.cloneFormat();

		// One check box instance serves as renderer source for both formats and as editor for the
		// editable one.
		final LNCheckBox checkBox = new LNCheckBox();

		CHECK_BOX_FORMAT.setCellRenderer(checkBox.getCellRenderer());
		CHECK_BOX_FORMAT.setCellEditor(checkBox);

		NON_EDITABLE_CHECK_BOX_FORMAT.setCellRenderer(checkBox.getCellRenderer());
		// default no editor: cell will not i.e. react on doubleclick or F2 on keyboard

		STRING_FORMAT = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
		STRING_FORMAT.setCellEditor(new StringField());
	}

	/**
	 * Creates a new {@code LNCellFormat} editable with a combo box containing all column names of {@code dataModelTable}
	 */
	public static LNCellFormat createColumnCellFormatForTable(final JDBCDataModelTableElement dataModelTable) {
		// A null table yields a plain left-aligned format with no combo box editor.
		final LNCellFormat result = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

		if (dataModelTable == null) {
			return result;
		}

		final List<DataColumn> dataColumns = dataModelTable.getDataColumns();
		// Names keep the table's column order, and duplicates are not removed here, unlike
		// getColumns.
		final List<String> strings = new ArrayList<String>(dataColumns.size());

		for (final DataColumn column : dataColumns) {
			strings.add(column.getColumnName());
		}

		result.setCellEditor(new ListSelectionField(new DefaultLNComboBoxModel(strings)));

		return result;
	}
}
