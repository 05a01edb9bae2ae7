/*
 * Normalises every column marked with the LEVEL hint in a table so the levels form a valid
 * indentation sequence, writing the corrected cells back into the rows in place.
 */
package com.calnolio.common.ide.dashboard;

import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.MutableInputDataRow;
import com.calnolio.lisa.datawrapper.data.ScriptTable;

import java.util.List;
import java.util.ListIterator;

import ln.base_data.Data;
import ln.base_data.modeling.table.ColumnDefinition;
import ln.base_data.num.Int32;

public class ValidationUtil {

    private ValidationUtil() {
        // private constructor to avoid instantiation of util class
    }

    public static void validateTable(ScriptTable table) {
        DataRowMetaData metaData = table.getMetaData();
        for (int i = 0; i < metaData.getColumnCount(); i++) {
            normalizeLevels(i, metaData.getColumnDefinition(i), table.getRowList());
        }
    }

    private static void normalizeLevels(int colIndex, ColumnDefinition colDef, List<MutableInputDataRow> rows) {
        if (colDef.getHint() == ColumnDefinition.Hint.LEVEL) {
            int lastLevel = -1;
            for (ListIterator<MutableInputDataRow> it = rows.listIterator(); it.hasNext(); ) {
                // Checked before next moves the iterator, so it is true only for the first row.
                boolean first = !it.hasPrevious();
                MutableInputDataRow row = it.next();
                Data cell = row.getData(colIndex);
                Int32 level = Int32.TYPE.convert(cell);
                if (first) {
                    // Example: levels 2, 3, 1, 5, -4 become -1, 0, 1, 2, -1, as the first row is
                    // forced to -1, 3 is capped at 0, 1 stays, 5 is capped at 2 and -4 is raised
                    // to -1.
                    if (!level.equals(Int32.valueOf(-1)) && !level.equals(Int32.valueOf(0))) {
                        // first cell must be -1/0, else change value to -1
                        cell = colDef.getColumnDataType().accept(Int32.valueOf(-1));
                    }
                    // Read back from the cell so the corrected value, not the original one, sets
                    // the limit for the next row.
                    lastLevel = Int32.TYPE.convert(cell).intValue();
                } else {
                    int levelInt = level.intValue();
                    if (levelInt > lastLevel + 1) {
                        // level may be at most one deeper than the previous row
                        levelInt = lastLevel + 1;
                        cell = colDef.getColumnDataType().accept(Int32.valueOf(levelInt));
                    } else if (levelInt < -1) {
                        // level must not be below -1
                        levelInt = -1;
                        cell = colDef.getColumnDataType().accept(Int32.valueOf(levelInt));
                    }
                    lastLevel = levelInt;
                }
                // Every row is written back, including rows whose level needed no change.
                row.set(colIndex, cell);
            }
        }
    }
}
