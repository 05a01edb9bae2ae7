/*
 * Handles columns whose values are keys into another script table, the one the configuration
 * references. Stored values are primary keys, while the cell shows and edits the referenced
 * table's show column. toDisplayValue maps a key to its show value and toData maps an edited show
 * value back to a key, both by scanning the referenced table's rows through the data provider. The
 * show value itself is converted by a ColumnValueSourceBuilderHelper built for the referenced
 * table, so that column's own value source applies. Without a reference, values pass through or
 * become NIL and no editor is set.
 */
package com.calnolio.common.dom.dashboard.widgets.helper.valuesource;

import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.ScriptTableTreeSelectionField;
import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.ScriptTableTreeViewModel;
import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.table.DataTypeSpecificCellFormatCache;
import com.calnolio.common.dom.script.elements.properties.TableValueElement;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ScriptTableValueSourceConfiguration;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.datawrapper.data.MutableInputDataRow;
import com.calnolio.lisa.datawrapper.data.ScriptTable;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.other.Unknown;
import ln.base_data.other.UserDefinedDataType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ScriptTableHelper extends ValueSourceHelper {

  /**
   * Cloned per instance; the editor is set only when a referenced table exists.
   */
  private LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();


  ScriptTableHelper(UIContext uiContext, ScriptTableValueSourceConfiguration configuration, DOMVariableDataProvider dataProvider, TableValueElement tableElement) {

    super(uiContext, configuration, dataProvider, tableElement);
    initCellEditor(dataProvider);
  }


  @Override
  LNCellFormat getCellFormat(@NotNull Data value, DataTypeSpecificCellFormatCache dataTypeSpecificCellFormatCache, boolean writeable) {

    return cellFormat;
  }


  @Override
  Object toDisplayValue(Data value) {

    final TableValueElement tableValueElement = getValueSourceConfiguration().getTableReference();
    if (tableValueElement == null) {
      // Without a reference the stored value is shown as is.
      return value;
    }
    final String showColumn = tableValueElement.getColumnMetaData().getColumnName(tableValueElement.getShowColumn());

    final int pkColumn = tableValueElement.getPrimaryKeyColumn();
    // With primary key column 0 and show column 2, a key of 7 finds the first row whose column 0
    // equals 7 and yields its column 2.
    final Data columnValue = lookupColumnValue(value, pkColumn, tableValueElement.getShowColumn());

    final Set<String> internalColumns = Collections.singleton(showColumn);

    // A fresh builder for just the show column is created on each call, so the referenced column's
    // own helper formats the value.
    return new ColumnValueSourceBuilderHelper(getUiContext(), getDataProvider(), tableValueElement, internalColumns).toDisplayValue(showColumn, columnValue);
  }


  @Override
  LNTableCellType getCellType(UserDefinedDataType dataType) {

    final TableValueElement tableValueElement = getValueSourceConfiguration().getTableReference();
    if (tableValueElement == null) {
      return super.getCellType(dataType);
    }
    final int showColumn = tableValueElement.getShowColumn();
    // The cell type follows the show column's data type, not the type passed in.
    dataType = tableValueElement.getColumnMetaData().getDataTypeBuilder(showColumn).getDataType();
    return super.getCellType(dataType);
  }


  @Nullable
  @Override
  Data toData(String column, Object value) {

    final TableValueElement tableValueElement = getValueSourceConfiguration().getTableReference();
    if (tableValueElement == null) {
      return (Data) Unknown.NIL;
    }

    final String showColumn = tableValueElement.getColumnMetaData().getColumnName(tableValueElement.getShowColumn());
    final Set<String> set = Collections.singleton(showColumn);
    // Tree folder nodes are unwrapped to their show data before conversion.
    Data data = new ColumnValueSourceBuilderHelper(getUiContext(), getDataProvider(), tableValueElement, set).toData(showColumn,
            value instanceof ScriptTableTreeViewModel.FolderNode ? ((ScriptTableTreeViewModel.FolderNode) value).getShowData() : value);

    // Map the shown value back to the primary key unless both are the same column
    if (tableValueElement.getShowColumn() != tableValueElement.getPrimaryKeyColumn()) {
      // Reverse of toDisplayValue: finds the row whose show value equals data and returns its
      // primary key, or the NIL of the key column's type if none matches.
      data = lookupColumnValue(data, tableValueElement.getShowColumn(), tableValueElement.getPrimaryKeyColumn());
    }

    return data;
  }


  @Override
  protected ScriptTableValueSourceConfiguration getValueSourceConfiguration() {

    return (ScriptTableValueSourceConfiguration) super.getValueSourceConfiguration();
  }


  private void initCellEditor(DOMVariableDataProvider dataProvider) {

    if (getValueSourceConfiguration().getTableReference() != null) {
      cellFormat.setCellEditor(new ScriptTableTreeSelectionField(dataProvider, getValueSourceConfiguration()));
    }
  }


  /**
   * Linear search over the rows of the referenced table.
   */
  private Data lookupColumnValue(Data key, int keyColumn, int showColumn) {

    final Data columnValue;
    final TableValueElement tableValueElement = getValueSourceConfiguration().getTableReference();

    if (tableValueElement != null) {
      final ScriptTable scriptTable = getDataProvider().getScriptTable(tableValueElement.getElementID());

      for (MutableInputDataRow row : (List<MutableInputDataRow>) (List) scriptTable.getRowList()) {
        // Equality uses Data.equals, and the first matching row wins.
        if (row.getData(keyColumn).equals(key)) {
          return row.getData(showColumn);
        }
      }
      // When no row matches, the result is the NIL of the wanted column's type rather than null.
      columnValue = scriptTable.getMetaData().getDataType(showColumn).NIL();
    } else {
      // Without a reference the NIL of the key's own type is returned, so key must not be null
      // here.
      columnValue = key.getDataType().NIL();
    }
    return columnValue;
  }
}
