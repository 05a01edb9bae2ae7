/*
 * Writes a list of IDE export objects into one Excel workbook. The boolean flag picks the format,
 * and the exporter for that format is created first. Each table or tree object is wrapped in its
 * adapter, keeping the list order. The adapters are then passed as an array, with the target file,
 * to a single exporter call. An ExcelException from that call reaches the caller as a
 * ScriptExecutionException.
 */
package com.calnolio.common.ide.util.excel.util;

import com.calnolio.common.ide.util.excel.export.IDEExcelExportObject;
import com.calnolio.common.ide.util.excel.export.IDEExcelExportTable;
import com.calnolio.common.ide.util.excel.export.IDEExcelExportTableWrapper;
import com.calnolio.common.ide.util.excel.export.IDEExcelExportTree;
import com.calnolio.common.ide.util.excel.export.IDEExcelExportTreeWrapper;
import com.calnolio.lisa.excel.export.ExcelExportObject;
import com.calnolio.lisa.excel.export.ExcelExporter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ln.source.api.ScriptExecutionException;

import calnolio.service.excel.ExcelException;
import calnolio.service.excel.ExcelVersion;

/**
 * Utility class for Excel export generation.
 *
 */
public final class IDEExcelExportUtil {

    /**
     * Throwing here means the class cannot be instantiated, not even by reflection.
     */
    private IDEExcelExportUtil() {
        throw new AssertionError();
    }

    /**
     * Create an Excel Export file.
     *
     * @param filePath the wanted file path
     * @param exportObjects the export objects
     * @param xlsxFormat Choose xlsx (version 2007) or xls (version 2003) format. If false, xls
     * (version 2003) format is chosen
     * @throws ln.source.api.ScriptExecutionException if the export fails
     */
    public static void createExcelExport(File filePath,
            List<IDEExcelExportObject> exportObjects,
            boolean xlsxFormat) throws ScriptExecutionException {

        // true selects the 2007 (xlsx) version and false the 2003 (xls) version.
        final ExcelVersion excelVersion;
        try {
            if (xlsxFormat) {
                excelVersion = ExcelVersion.EXCEL_2007;
            } else {
                excelVersion = ExcelVersion.EXCEL_2003;
            }
        } catch (ExcelException e) {
            throw asExcelException(e);
        }

        final ExcelExporter exp = ExcelExporter.createExporter(excelVersion);

        List<ExcelExportObject> excelExportObjects
                = new ArrayList<>();

        // The adapters keep the input order; an empty list still reaches execute, as an empty
        // array.
        for (IDEExcelExportObject exportObject : exportObjects) {
            try {
                if (exportObject instanceof IDEExcelExportTable) {
                    excelExportObjects.add(
                            new IDEExcelExportTableWrapper((IDEExcelExportTable) exportObject));
                    // A table is wrapped once, and the tree check below is skipped for it.
                    continue;
                }
            } catch (ExcelException e) {
                throw asExcelException(e);
            }

            try {
                // An object that is neither a table nor a tree is left out of the export without
                // an error.
                if (exportObject instanceof IDEExcelExportTree) {
                    excelExportObjects.add(
                            new IDEExcelExportTreeWrapper((IDEExcelExportTree) exportObject));
                }
            } catch (ExcelException e) {
                throw asExcelException(e);
            }
        }

        // an ExcelException thrown by execute() is wrapped into a ScriptExecutionException
        try {
            exp.execute(
                    excelExportObjects.toArray(new ExcelExportObject[0]),
                    filePath, true, true);
        } catch (ExcelException e) {
            throw new ScriptExecutionException(e);
        }

    }

    /**
     * Returns its argument unchanged, so each catch block rethrows the original ExcelException.
     */
    private static ExcelException asExcelException(ExcelException exportThrowable) {
        return exportThrowable;
    }

}
