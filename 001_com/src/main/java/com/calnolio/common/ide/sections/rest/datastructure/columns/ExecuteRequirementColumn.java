/*
 * Table column labelled E that shows and edits a service entry's execute-operation requirement,
 * limited to OPTIONAL and OBLIGATION rather than every OperationRequirement value.
 */
package com.calnolio.common.ide.sections.rest.datastructure.columns;

import com.calnolio.common.ide.nodes.rest.ServiceDataStructureEntry;

import ln.base_data.Data;
import ln.base_data.text.Text;

import calnolio.api.rest.contract.OperationRequirement;

public class ExecuteRequirementColumn<T extends ServiceDataStructureEntry> extends RequirementColumn<T> {
    public ExecuteRequirementColumn() {
        super(OperationRequirement.OPTIONAL, OperationRequirement.OBLIGATION);
    }

    @Override
    public Object getValue(T rowObject, int side) {
        return rowObject.getExecuteOperationRequirement();
    }

    @Override
    public boolean updateRowObject(T rowObject, Object value, int side) {
        // An unchanged selection returns false so no update is reported; otherwise the value is
        // cast to OperationRequirement and stored on the entry.
        if (rowObject.getExecuteOperationRequirement() == value) {
            return false;
        }

        rowObject.setExecutionRequirement((OperationRequirement) value);
        return true;
    }

    @Override
    public Data getColumnLabel(int index) {
        return Text.valueOf("E");
    }
}
