/*
 * Checks one column of a script table against the subclass's validate. An invalid value either
 * removes a row that has only that column or is set to the column type's NIL. The current value is
 * retained only when the element's declaration value is not optional.
 */
package com.calnolio.common.dom.script.elements.properties;

import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.datawrapper.data.MutableInputDataRow;
import com.calnolio.lisa.datawrapper.data.ScriptTable;

import ln.base_data.Data;

public abstract class AbstractVariableDataValidator implements VariableDataValidator{

    @Override
    public void validateRows(DOMVariableDataProvider variableDataProvider, ScriptTable scriptTable, ColumnConfiguration columnConfiguration) {
        // Rows are visited from last to first, so removing one does not shift the indexes still to
        // be visited; removing row 3 of 5 leaves rows 0 to 2 in place.
        for (int rowIndex = scriptTable.size() - 1; rowIndex >= 0; rowIndex--) {
            MutableInputDataRow row = scriptTable.get(rowIndex);
            Data data = row.getData(columnConfiguration.getColumnName());
            Data validatedData = validate(variableDataProvider, data);
            // If data is invalid, delete the whole row when the row only contains one column or set the wrong data to nil
            if (validatedData == null) {
                if (row.getMetaData().getColumnCount() == 1) {
                    scriptTable.remove(rowIndex);
                } else {
                    row.set(columnConfiguration.getColumnName(), data.getDataType().NIL());
                }
            }
        }
    }

    @Override
    public boolean isRetainCurrentValue(AbstractValueElement<?> contextElement) {
        // A mandatory declaration value (optional flag false) means the current value is retained.
        return !contextElement.isOptionalDeclarationValue();
    }
}
