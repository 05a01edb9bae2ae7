/*
 * Table column labelled C that shows and edits an entry's create-operation requirement, offering
 * every OperationRequirement value.
 */
package com.calnolio.common.ide.sections.rest.datastructure.columns;

import com.calnolio.common.ide.nodes.rest.datastructure.IDEDataStructureEntry;

import ln.base_data.Data;
import ln.base_data.text.Text;

import calnolio.api.rest.contract.OperationRequirement;

public class CreateRequirementColumn<T extends IDEDataStructureEntry> extends RequirementColumn<T> {
    public CreateRequirementColumn() {
        super(OperationRequirement.values());
    }

    @Override
    public Object getValue(T rowObject, int side) {
        return rowObject.getCreateOperationRequirement();
    }

    @Override
    public boolean updateRowObject(T rowObject, Object value, int side) {
        // Identity comparison suffices for enum constants; returning false for an unchanged value
        // tells the caller nothing was modified.
        if (rowObject.getCreateOperationRequirement() == value) {
            return false;
        }

        rowObject.setCreateRequirement((OperationRequirement) value);
        return true;
    }

    @Override
    public Data getColumnLabel(int index) {
        return Text.valueOf("C");
    }
}
