/*
 * Handles columns whose values are typed in directly. Cell formats come from the shared
 * per-data-type cache and display values from DataUtil, and typed input is converted to the
 * column's own user-defined data type.
 */
package com.calnolio.common.dom.dashboard.widgets.helper.valuesource;

import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.table.DataTypeSpecificCellFormatCache;
import com.calnolio.common.dom.script.elements.properties.TableValueElement;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ValueSourceConfiguration;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.table.LNCellFormat;

import ln.base_data.Data;
import ln.base_data.other.Binary;
import ln.base_data.other.UserDefinedDataType;

import org.jetbrains.annotations.NotNull;

public class InputHelper extends ValueSourceHelper {

  InputHelper(UIContext uiContext, ValueSourceConfiguration valueSourceConfiguration, DOMVariableDataProvider dataProvider, TableValueElement tableElement) {

    super(uiContext, valueSourceConfiguration, dataProvider, tableElement);
  }


  @Override
  LNCellFormat getCellFormat(@NotNull Data value, DataTypeSpecificCellFormatCache dataTypeSpecificCellFormatCache, boolean writeable) {

    // Unlike the selection-based helpers, the format depends on the value's data type and on
    // whether the cell is writeable.
    return dataTypeSpecificCellFormatCache.getCellFormatForData(getUiContext(), value, writeable);
  }


  @Override
  Object toDisplayValue(Data value) {

    // Binary values are passed through unchanged
    if (value instanceof Binary) {
      return value;
    }
    return DataUtil.toDisplayableObject(value);
  }


  @Override
  Data toData(String column, Object value) {
    // The data type is read from the element's column metadata by column name on each call.
    UserDefinedDataType dataType = getScriptTableElement().getColumnMetaData().getDataTypeBuilder(column).getDataType();
    // Data values are handed to the column's data type directly instead of being converted
    if (value instanceof Data) {
      return dataType.accept((Data) value);
    }
    // Any other object is converted to the column type by DataUtil.
    return DataUtil.convertValue(dataType, value);
  }
}
