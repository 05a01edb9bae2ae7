/*
 * Supplies LNCellFormat objects for table cells by delegating to DataTypeCellFormatFactory.
 * Formats for most data types are cached per UserDefinedDataType. Data types whose base type is
 * one of the types listed in isCustomFormatType are never cached. For those, a format is built on
 * every call, and getCellFormatForData builds it from the value itself. The cache key is only the
 * data type. The uiContext and alwaysShowAsNumeric flag passed on the first call for a type
 * therefore decide the cached format for all later calls.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.table;

import com.calnolio.lisa.datawrapper.data.DataTypeCellFormatFactory;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.table.LNCellFormat;

import java.util.HashMap;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.connection.ExcelConnectionConfig;
import ln.base_data.connection.JDBCConnectionConfig;
import ln.base_data.connection.CalnoLioConnectionConfig;
import ln.base_data.connection.MDXConnectionConfig;
import ln.base_data.connection.MSAnalysisServicesConnectionConfig;
import ln.base_data.connection.OLAPConnectionConfig;
import ln.base_data.connection.SMTPConnectionConfig;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Password;
import ln.base_data.text.TextBlock;
import ln.base_data.uri.DirectoryURI;
import ln.base_data.uri.FileURI;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

public class DataTypeSpecificCellFormatCache {
  /**
   * Keyed by data type only, not by context or numeric flag; entries are never removed.
   */
  private final Map<UserDefinedDataType, LNCellFormat> cellFormatCache = new HashMap<UserDefinedDataType, LNCellFormat>();

  public LNCellFormat getCellFormatForData(UIContext uiContext, @NotNull Data<?> data, boolean alwaysShowAsNumeric) {
    // The value's type is wrapped as a UserDefinedDataType, which serves both as cache key and as
    // factory input.
    UserDefinedDataType dataType = UserDefinedDataType.valueOf(data.getDataType());
    if (isCustomFormatType(dataType.getBaseDataType())) {
      // containsKey, not a null check, so a stored null format is returned without being built
      // again.
      if (cellFormatCache.containsKey(dataType)) {
        return cellFormatCache.get(dataType);
      }

      LNCellFormat cellFormat = DataTypeCellFormatFactory.getCellFormatForDataType(uiContext, dataType, alwaysShowAsNumeric);
      cellFormatCache.put(dataType, cellFormat);
      return cellFormat;
    }

    // For uncached types the format is built from the value itself, so it can depend on the value
    // as well as its type.
    return DataTypeCellFormatFactory.getCellFormatForData(uiContext, data, alwaysShowAsNumeric);
  }

  public LNCellFormat getCellFormatForDataType(UIContext uiContext, UserDefinedDataType dataType,
                                               boolean alwaysShowAsNumeric) {
    if (isCustomFormatType(dataType.getBaseDataType())) {
      if (cellFormatCache.containsKey(dataType)) {
        return cellFormatCache.get(dataType);
      }

      // Same caching path as getCellFormatForData, starting from a type instead of a value.
      LNCellFormat cellFormat = DataTypeCellFormatFactory.getCellFormatForDataType(uiContext, dataType, alwaysShowAsNumeric);
      cellFormatCache.put(dataType, cellFormat);
      return cellFormat;
    }

    return DataTypeCellFormatFactory.getCellFormatForDataType(uiContext, dataType, alwaysShowAsNumeric);
  }

  // Connection configs, text blocks, URIs and passwords are not cached
  private boolean isCustomFormatType(DataType dataType) {
    // True means the type's format may be cached. The check uses the base data type, so a
    // user-defined type whose base is one of these eleven listed types is uncached too.
    return !(Util.equals(dataType, JDBCConnectionConfig.TYPE) || Util.equals(dataType, OLAPConnectionConfig.TYPE) ||
        Util.equals(dataType, MDXConnectionConfig.TYPE) || Util.equals(dataType, MSAnalysisServicesConnectionConfig.TYPE) ||
        Util.equals(dataType, ExcelConnectionConfig.TYPE) || Util.equals(dataType, SMTPConnectionConfig.TYPE) ||
        Util.equals(dataType, CalnoLioConnectionConfig.TYPE) || Util.equals(dataType, TextBlock.TYPE) ||
        Util.equals(dataType, FileURI.TYPE) || Util.equals(dataType, DirectoryURI.TYPE) || Util.equals(dataType, Password.TYPE));
  }
}
