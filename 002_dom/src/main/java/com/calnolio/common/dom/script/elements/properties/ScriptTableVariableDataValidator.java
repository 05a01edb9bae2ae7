/*
 * Validates proposed values and imported tables for a table-backed variable. A value is kept only
 * if it equals a primary-key cell in the current runtime table of the linked table element.
 * validateTable drops non-matching rows and then resets the level column.
 */
package com.calnolio.common.dom.script.elements.properties;

import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.datawrapper.data.MutableInputDataRow;
import com.calnolio.lisa.datawrapper.data.ScriptTable;
import com.calnolio.lisa.datawrapper.data.ScriptTableUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.other.UserDefinedDataType;

import org.jetbrains.annotations.NotNull;

public class ScriptTableVariableDataValidator extends AbstractVariableDataValidator {

    /**
     * Table element whose runtime table supplies the allowed primary-key values.
     */
    private final TableValueElement tableElement;

    public ScriptTableVariableDataValidator(TableValueElement tableElement) {
        this.tableElement = tableElement;
    }

    @Override
    public Data validate(DOMVariableDataProvider runtimeContext, Data proposedValue) {
        // A value not found among the primary keys makes validate return null instead of the
        // value.
        if (!matchesPrimaryKey(runtimeContext, proposedValue)) {
            return null;
        }
        return proposedValue;
    }

    @NotNull
    @Override
    public ScriptTable validateTable(DOMVariableDataProvider runtimeContext, @NotNull ScriptTable table) {
        // The iterator's remove is used so rows can be dropped while looping.
        Iterator<MutableInputDataRow> iter = table.getRowList().iterator();
        while (iter.hasNext()) {
            MutableInputDataRow row = iter.next();
            // A row is dropped if it does not have exactly one column or if its single value is
            // not an existing key.
            if (row.getMetaData().getColumnCount() != 1 || !matchesPrimaryKey(runtimeContext, row.getData(0))) {
                iter.remove();
            }
        }
        // renumber level (in case disallowed rows were removed)
        renumberLevels(table);
        return table;
    }

    /**
     * Does nothing when the table has no level column, that is, when the index is negative.
     */
    private void renumberLevels(ScriptTable table) {
        int level = 0;
        int levelColumnIndex = ScriptTableUtil.getLevelIndex(table);

        List<MutableInputDataRow> rowList = table.getRowList();
        for (int i = 0; i < rowList.size(); i++) {
            MutableInputDataRow row = rowList.get(i);
            if (levelColumnIndex >= 0) {
                Data dataItem = row.getData(levelColumnIndex);
                // If the first row's level is above 1, it is lowered to 1; a first row with level
                // 3 becomes 1, and one with level 1 or 0 is left as it is.
                if (i == 0) {
                    // the first row's level is capped at 1
                    Integer data = (Integer) DataUtil.getJavaObject(dataItem);
                    if (data != null && data.intValue() > level + 1) {
                        dataItem = DataUtil.convertValue(UserDefinedDataType.valueOf(dataItem.getDataType()), ++level);
                    }
                } else {
                    // Every row after the first has its level set to 0, converted to the column's
                    // own data type.
                    dataItem = DataUtil.convertValue(UserDefinedDataType.valueOf(dataItem.getDataType()), 0);
                }
                row.set(levelColumnIndex, dataItem);
            }
        }
    }

    private boolean matchesPrimaryKey(DOMVariableDataProvider runtimeContext, Data proposedValue) {
        // The table is looked up afresh on each call, so the result reflects the current runtime
        // data.
        ScriptTable existingTable = runtimeContext.getScriptTable(tableElement.getElementID());
        int primaryKeyColumnIndex = ScriptTableUtil.getPrimaryKeyColumn(existingTable);
        // An index of -1 or -2 skips the search, so the method returns false.
        if (primaryKeyColumnIndex != -1 && primaryKeyColumnIndex != -2) {
            // Iterates over a copy of the row list, so the existing table's list is not iterated
            // directly.
            List<MutableInputDataRow> rowList = new ArrayList<MutableInputDataRow>(existingTable.getRowList());
            for (MutableInputDataRow row : rowList) {
                // equals is called on the cell, so a null cell in the key column would throw here.
                if (row.getData(primaryKeyColumnIndex).equals(proposedValue)) {
                    return true;
                }
            }
        }
        return false;
    }
}
