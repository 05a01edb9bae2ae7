package com.calnolio.lisa.excel.export;

/** Stands in for the framework type {@code com.calnolio.lisa.excel.export.LNTreeTableExcelExportTree}. */
public class LNTreeTableExcelExportTree extends com.calnolio.lisa.excel.export.ExcelExportObject {
}
