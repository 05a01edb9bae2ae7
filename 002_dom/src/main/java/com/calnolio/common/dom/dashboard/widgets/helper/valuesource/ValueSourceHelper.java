/*
 * Base for the per-column value-source helpers. It holds the configuration, table element, data
 * provider and UI context they share, and declares the conversions each subclass supplies.
 * setValue is the common write path: it converts a cell value with the subclass's toData and
 * stores it in the element's script table through the data provider.
 */
package com.calnolio.common.dom.dashboard.widgets.helper.valuesource;

import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.table.DataTypeSpecificCellFormatCache;
import com.calnolio.common.dom.script.elements.properties.TableValueElement;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ValueSourceConfiguration;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.datawrapper.data.DataTypeCellFormatFactory;
import com.calnolio.lisa.datawrapper.data.MutableInputDataRow;
import com.calnolio.lisa.datawrapper.data.ScriptTable;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import ln.base_data.Data;
import ln.base_data.other.UserDefinedDataType;

import org.jetbrains.annotations.NotNull;

abstract class ValueSourceHelper {

  private final ValueSourceConfiguration configuration;
  private final TableValueElement scriptTableElement;
  private final DOMVariableDataProvider dataProvider;
  private final UIContext uiContext;


  protected ValueSourceHelper(UIContext uiContext, ValueSourceConfiguration configuration, DOMVariableDataProvider dataProvider, TableValueElement scriptTableElement) {

    this.scriptTableElement = scriptTableElement;
    this.configuration = configuration;
    this.dataProvider = dataProvider;
    this.uiContext = uiContext;
  }


  /**
   * Returns the cell format for a value; subclasses with a fixed format may ignore the cache and
   * the writeable flag.
   */
  abstract LNCellFormat getCellFormat(@NotNull Data value, DataTypeSpecificCellFormatCache dataTypeSpecificCellFormatCache, boolean writeable);


  abstract Object toDisplayValue(Data value);


  /**
   * Converts an edited cell value into stored data for the named column.
   */
  abstract Data toData(String column, Object value);


  void setValue(int row, String column, Object value) {

    final ScriptTable scriptTable = dataProvider.getScriptTable(scriptTableElement.getElementID());
    // The row index must exist in the current table, or List.get throws.
    final MutableInputDataRow mutableInputDataRow = (MutableInputDataRow) scriptTable.getRowList().get(row);
    Data newValue = toData(column, value);
    mutableInputDataRow.set(column, newValue);
    // The changed table is written back to the provider under the element ID.
    dataProvider.setScriptTable(scriptTableElement.getElementID(), scriptTable);
  }


  LNTableCellType getCellType(UserDefinedDataType dataType) {

    // Default cell type from the column's data type; ScriptTableHelper substitutes the show
    // column's type.
    return DataTypeCellFormatFactory.getCellTypeFromDataType(dataType);
  }


  protected DOMVariableDataProvider getDataProvider() {

    return dataProvider;
  }


  protected TableValueElement getScriptTableElement() {

    return scriptTableElement;
  }


  protected UIContext getUiContext() {

    return uiContext;
  }


  protected ValueSourceConfiguration getValueSourceConfiguration() {

    return configuration;
  }
}
