package com.calnolio.common.ide.util.excel.export;

import ln.base_data.Data;

/**
 * Implement this interface to be able to export this object
 * to an Excel Spread Sheet.
 *
 * @see IDEExcelExportTable
 * @see IDEExcelExportTableWrapper
 * @see IDEExcelExportTree
 * @see IDEExcelExportTreeWrapper
 */
public interface IDEExcelExportObject {

    /**
     * Returns the sheet name to use when exporting to an Excel spread sheet.
     *
     * @return The name to use for the sheet
     */
    Data getSheetName();

    /**
     * Called before export. Use it to update and prepare
     * all fields of this object.
     */
    void prepareExport();

}
