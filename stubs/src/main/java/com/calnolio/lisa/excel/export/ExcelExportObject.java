package com.calnolio.lisa.excel.export;

import ln.base_data.Data;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.excel.export.ExcelExportObject}.
 * <p>
 * Something the {@link ExcelExporter} writes as one sheet of a workbook: an {@link ExcelExportTable} or an
 * {@link ExcelExportTree}.
 */
public interface ExcelExportObject {

	/** @return the name of the sheet */
	Data getSheetName();

	/** Called once before the object is exported (e.g. to load data); nothing by default. */
	default void prepareExport() {
	}
}
