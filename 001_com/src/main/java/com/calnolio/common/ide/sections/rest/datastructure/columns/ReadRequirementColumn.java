/*
 * Column for an entry's read requirement, labelled R; the parent's list selection editor offers
 * only FORBIDDEN and OBLIGATION.
 */
package com.calnolio.common.ide.sections.rest.datastructure.columns;

import com.calnolio.common.ide.nodes.rest.datastructure.IDEDataStructureEntry;

import ln.base_data.Data;
import ln.base_data.text.Text;

import calnolio.api.rest.contract.OperationRequirement;

public class ReadRequirementColumn<T extends IDEDataStructureEntry> extends RequirementColumn<T> {

	public ReadRequirementColumn() {
		super(OperationRequirement.FORBIDDEN, OperationRequirement.OBLIGATION);
	}

	@Override
	public Object getValue(T rowObject, int rowIndex) {
		return rowObject.getReadOperationRequirement();
	}

	@Override
	public boolean updateRowObject(T rowObject, Object value, int rowIndex) {
		// Reference comparison works for enum constants. An unchanged value returns false before
		// the cast is reached, and values outside the two allowed ones are refused.
		if (rowObject.getReadOperationRequirement() != value && isValidValue((OperationRequirement) value)) {
			rowObject.setReadRequirement((OperationRequirement) value);
			return true;
		}
		return false;
	}

	@Override
	public Data getColumnLabel(int columnIndex) {
		return Text.valueOf("R");
	}

}
