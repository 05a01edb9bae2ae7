package com.calnolio.lisa.excel.export;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.excel.export.ExcelExportObjectHandler}.
 * <p>
 * Gives what an "export to Excel" action exports (made anew for each export).
 */
public interface ExcelExportObjectHandler {

	ExcelExportObject getExcelExportObject();
}
