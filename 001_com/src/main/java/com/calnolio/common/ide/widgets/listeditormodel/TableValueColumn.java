/*
 * Value column for system table settings: each row holds a script table that is shown and edited
 * through a dialog-based cell editor. For each row the editor gets a table definition built on the
 * fly, whose column layout comes from the row type's metadata, and the dialog title shows the row
 * type.
 */
package com.calnolio.common.ide.widgets.listeditormodel;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.execution.configuration.systemsetting.SystemSetting;
import com.calnolio.common.ide.execution.configuration.systemsetting.SystemTableSetting;
import com.calnolio.common.ide.widgets.scripttable.ScriptTableCellEditor;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.ScriptTable;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.complexdata.ComplexDataResult;
import com.calnolio.lisa.widgets.complexdata.Mode;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.table.DefaultLNCellContentFormatter;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

import calnolio.api.dashboard.builder.field_and_table.TableProvider;
import calnolio.api.dashboard.builder.field_and_table.dimension.AdditionalColumnHeader;
import calnolio.api.dashboard.configuration.TableDefinition;
import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.data.SingleDimensionDashboardDataKey;
import calnolio.api.dashboard.data.ValueSourceType;
import calnolio.api.dashboard.fidataaccess.FICategoryHelper;
import calnolio.api.dashboard.systemvariable.SystemTableType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TableValueColumn implements Column<SystemSetting<SystemTableSetting, SystemTableType, ScriptTable>> {
	
	private final IDEContext context;
	
	public TableValueColumn(IDEContext context) {
		this.context = context;
	}

	@Override
	public Object getValue(SystemSetting<SystemTableSetting, SystemTableType, ScriptTable> rowObject, int rowIndex) {
		return rowObject.getValue();
	}
	
	@Override
	public boolean updateRowObject(SystemSetting<SystemTableSetting, SystemTableType, ScriptTable> rowObject, Object value, int rowIndex) {
		// Compared before the write, since afterwards the old value is gone; the value is written
		// even when equal, and the result reports only whether it differed.
		boolean hasChanged = !rowObject.getValue().equals(value);
		// The cast assumes the editor delivers a ScriptTable.
		rowObject.setValue((ScriptTable) value);
		return hasChanged;
	}

	@Override
	public LNCellFormat getCellFormat(SystemSetting<SystemTableSetting, SystemTableType, ScriptTable> rowObject) {
		// A fresh format on each call, because the editor depends on this row's type.
		LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
		cellFormat.setCellEditor(new ScriptTableCellEditor(context, createTableDefinition(rowObject)) {
			@Override
			protected ComplexDataResult<ScriptTable> showDialog(UIContext context, @NotNull Data label, Mode dataMode, boolean editable, ScriptTable initialValue) {
				// Uses the row type's name as the dialog title instead of the given label.
				return super.showDialog(context, Text.safeValueOf(rowObject.getType().toString()), dataMode, editable, initialValue);
			}
		});
		cellFormat.setCellContentFormatter(DefaultLNCellContentFormatter.INSTANCE);
		return cellFormat;
	}

	@Override
	public Data getColumnLabel(int index) {
		return UIText.DE("Wert"); //$I18N$
	}

	@Override
	public LNTableCellType getCellType(SystemSetting<SystemTableSetting, SystemTableType, ScriptTable> rowObject) {
		return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
	}

	/**
	 * Every column counts as an input column, no FI category helper is given, the key is the empty
	 * single-dimension key and the additional header is empty.
	 */
	private TableDefinition createTableDefinition(SystemSetting<SystemTableSetting, SystemTableType, ScriptTable> rowObject) {
		return new TableDefinition() {

			@NotNull
			public DashboardDataKey getTableKey() {
				return SingleDimensionDashboardDataKey.EMPTY;
			}

			@NotNull
			@Override
			public DataRowMetaData getDataRowMetaData() {
				// The column layout comes from the setting's type.
				return rowObject.getType().getMetaData();
			}

			@NotNull
			public ValueSourceType getColumnValueSourceType(int columnIndex) {
				return ValueSourceType.Input;
			}

			@Nullable
			public TableProvider getReferenceTableProvider(int columnIndex) {
				// Any call throws UnsupportedOperationException, as does
				// getNotChoosableElementsHint below.
				throw new UnsupportedOperationException();
			}

			@Nullable
			public FICategoryHelper getFICategoryHelper(int columnIndex) {
				return null;
			}

			@NotNull
			public UIText getNotChoosableElementsHint(int index) {
				throw new UnsupportedOperationException();
			}

			@NotNull
			public AdditionalColumnHeader getAdditionalColumnHeader() {
				return AdditionalColumnHeader.createEmpty();
			}
		};
	}
}
