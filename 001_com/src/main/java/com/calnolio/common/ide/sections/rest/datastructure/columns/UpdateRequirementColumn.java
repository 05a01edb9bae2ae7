/*
 * Column for an entry's update requirement, labelled U, offering every OperationRequirement
 * constant.
 */
package com.calnolio.common.ide.sections.rest.datastructure.columns;

import com.calnolio.common.ide.nodes.rest.datastructure.IDEDataStructureEntry;

import ln.base_data.Data;
import ln.base_data.text.Text;

import calnolio.api.rest.contract.OperationRequirement;

public class UpdateRequirementColumn<T extends IDEDataStructureEntry> extends RequirementColumn<T> {

	public UpdateRequirementColumn() {
		super(OperationRequirement.values());
	}

	@Override
	public Object getValue(T rowObject, int rowIndex) {
		return rowObject.getUpdateOperationRequirement();
	}

	@Override
	public boolean updateRowObject(T rowObject, Object value, int rowIndex) {
		// Unlike the read column, this does not consult isValidValue: any value that differs from
		// the current one is cast and stored, and true is returned.
		if (rowObject.getUpdateOperationRequirement() == value) {
			return false;
		}
		else {
			rowObject.setUpdateRequirement((OperationRequirement) value);
			return true;
		}
	}

	@Override
	public Data getColumnLabel(int columnIndex) {
		return Text.valueOf("U");
	}

}
