/*
 * Keeps one value-source helper per column of a table value element and routes cell formats,
 * display values, cell types and edits to the helper for the named column. Helpers are built once
 * in the constructor from each column's value source configuration. Later calls for a column
 * without a helper return null, return a fallback cell type or do nothing. Edits go through the
 * data provider: the element's script table is fetched by element ID, changed and written back
 * with setScriptTable. File and Excel connection columns accept a semicolon-separated string and
 * spread it over several rows.
 */
package com.calnolio.common.dom.dashboard.widgets.helper.valuesource;

import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.table.DataTypeSpecificCellFormatCache;
import com.calnolio.common.dom.script.elements.properties.ColumnConfiguration;
import com.calnolio.common.dom.script.elements.properties.TableValueElement;
import com.calnolio.common.dom.script.elements.properties.ValueSourceCapable;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.FIValueSourceConfiguration;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ResourceValueSourceConfiguration;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ScriptTableValueSourceConfiguration;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ValueSourceConfiguration;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.datawrapper.data.MutableInputDataRow;
import com.calnolio.lisa.datawrapper.data.ScriptTable;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.connection.ExcelConnectionConfig;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.uri.FileURI;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

public class ColumnValueSourceBuilderHelper {

  private final Map<String, ValueSourceHelper> helpersByColumn = new HashMap<String, ValueSourceHelper>();
  private final TableValueElement element;
  private final DOMVariableDataProvider dataProvider;


  /**
   * Builds helpers without selection test data for the resource value source.
   */
  public ColumnValueSourceBuilderHelper(UIContext uiContext, DOMVariableDataProvider dataProvider, TableValueElement element, Set<String> internalColumns) {

    this(uiContext, dataProvider, null, element, internalColumns);
  }


  public ColumnValueSourceBuilderHelper(UIContext uiContext, DOMVariableDataProvider dataProvider, Map<String, Object> selectionTestMap, TableValueElement element, Set<String> internalColumns) {

    this.element = element;
    this.dataProvider = dataProvider;
    for (final ColumnConfiguration configuration : element.getColumnMetaData().toColumnList()) {

      final String columnName = configuration.getColumnName();
      // An empty set means every column gets a helper; otherwise only the listed ones do, as when
      // ScriptTableHelper passes just its show column.
      if (!internalColumns.isEmpty() && !internalColumns.contains(columnName)) {
        continue;
      }
      // With duplicate column names the first configuration wins.
      if (helpersByColumn.containsKey(columnName)) {
        continue;
      }

      ValueSourceHelper helper = createHelper(uiContext, configuration.getValueSourceConfiguration(), selectionTestMap);
      helpersByColumn.put(columnName, helper);
    }
  }


  public LNCellFormat getCellFormat(String column, @NotNull Data value, DataTypeSpecificCellFormatCache dataTypeSpecificCellFormatCache, boolean writeable) {

    return helpersByColumn.containsKey(column) ?
        helpersByColumn.get(column).getCellFormat(value, dataTypeSpecificCellFormatCache, writeable) : null;
  }


  public void setValue(int row, String column, Object value) {
    if (helpersByColumn.containsKey(column)) {
      // The base type comes from the live script table's metadata, not from the column
      // configuration.
      DataType baseDataType = dataProvider.getScriptTable(element.getElementID()).getMetaData().getDataType(column).getBaseDataType();
      if ((Util.equals(baseDataType, FileURI.TYPE) || Util.equals(baseDataType, ExcelConnectionConfig.TYPE)) && value instanceof String) {
        String fileColumnValue = (String) value;
        // Several file values are separated by semicolons; each further one gets its own row
        String[] fileUris = fileColumnValue.split(";");
        // For "a;b" the helper writes "a" into the row and "b" is inserted at index row, ahead of
        // it. A value of ";" splits into an empty array and writes nothing.
        if (fileUris.length > 0) {
          helpersByColumn.get(column).setValue(row, column, fileUris[0]);
          for (int i = 1; i < fileUris.length; i++) {
            insertRow(row, column, fileUris[i]);
          }
        }
        // Returning here keeps the unsplit string from being written as well.
        return;
      }
      helpersByColumn.get(column).setValue(row, column, value);
    }
  }

  /**
   * Inserts new rows at index row, shifting the row already there and all later rows down. There
   * is no helper check here, so a column without a helper gets the null that toData returns.
   */
  public void insertRow(int row, String column, Object value) {
    ScriptTable scriptTable = dataProvider.getScriptTable(element.getElementID());
    DataType baseDataType = scriptTable.getMetaData().getDataType(column).getBaseDataType();

    if ((Util.equals(baseDataType, FileURI.TYPE) || Util.equals(baseDataType, ExcelConnectionConfig.TYPE)) && value instanceof String) {
      String fileColumnValue = (String) value;
      // Several file values are separated by semicolons; each one gets its own row
      String[] fileUris = fileColumnValue.split(";");
      for (String fileUri : fileUris) {
        addRowWithValue(column, fileUri, scriptTable, row);
      }
      // The table is written back once, after every split value has been inserted.
      dataProvider.setScriptTable(element.getElementID(), scriptTable);
    } else {
      addRowWithValue(column, value, scriptTable, row);
      dataProvider.setScriptTable(element.getElementID(), scriptTable);
    }
  }

  public Object toDisplayValue(String column, Data value) {

    return
        helpersByColumn.containsKey(column) ?
        helpersByColumn.get(column).toDisplayValue(value) :
        null;
  }


  public LNTableCellType getCellType(String column, UserDefinedDataType dataType) {

    if (helpersByColumn.containsKey(column)) {
      return helpersByColumn.get(column).getCellType(dataType);
    }
    // Columns without a helper fall back to a cell type without copy and paste support.
    return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
  }


  @NotNull
  private ValueSourceHelper createHelper(UIContext uiContext, ValueSourceConfiguration configuration, Map<String, Object> selectionTestMap) {

    // The casts below assume the configuration's concrete class matches its declared value source;
    // a mismatch throws ClassCastException.
    ValueSourceCapable.ValueSource valueSource = configuration.getValueSource();
    switch (valueSource) {
      case Input:
        return new InputHelper(uiContext, configuration, dataProvider, element);
      case Resource:
        return new ResourceHelper(uiContext, (ResourceValueSourceConfiguration) configuration, dataProvider, selectionTestMap, element);
      case ScriptTable:
        return new ScriptTableHelper(uiContext, (ScriptTableValueSourceConfiguration) configuration, dataProvider, element);
      case FI_DataModel:
        return new FIHelper(uiContext,
                (FIValueSourceConfiguration) configuration,
                dataProvider,
                element);
      default:
        // Any value source not handled above fails construction of the whole builder.
        throw new IllegalArgumentException("snh: unknown value source: " + valueSource);
    }
  }


  public DOMVariableDataProvider getDataProvider() {

    return dataProvider;
  }


  /**
   * Package-private so ScriptTableHelper can convert through another table's column helper;
   * returns null for a column without a helper.
   */
  Data toData(String column, Object value) {

    return
        helpersByColumn.containsKey(column) ?
        helpersByColumn.get(column).toData(column, value) :
        null;
  }

  private void addRowWithValue(String column, Object value, ScriptTable scriptTable, int row) {

    // Each new row gets its own copy of the metadata; only the given column is set.
    MutableInputDataRow mutableInputDataRow = new MutableInputDataRow(scriptTable.getMetaData().createCopy());
    mutableInputDataRow.set(column, toData(column, value));
    // List.add at index row inserts before the current occupant, so repeated inserts at the same
    // index end up in reverse order.
    scriptTable.getRowList().add(row, mutableInputDataRow);
  }
}
