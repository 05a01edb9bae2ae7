/*
 * Shared base for the R and U columns. The OperationRequirement values a subclass passes in become
 * both the choices of a list selection editor and the set that isValidValue checks against. One
 * format object is used for every row.
 */
package com.calnolio.common.ide.sections.rest.datastructure.columns;

import com.calnolio.common.ide.nodes.rest.datastructure.IDEDataStructureEntry;
import com.calnolio.common.ide.sections.rest.datastructure.DataStructureEntryCellTypes;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.Arrays;
import java.util.List;

import calnolio.api.rest.contract.OperationRequirement;

abstract class RequirementColumn<T extends IDEDataStructureEntry> implements
		DataStructureColumn<T> {

	private final List<OperationRequirement> requirements;
	private final LNCellFormat format;

	protected RequirementColumn(OperationRequirement... values) {
		// The editor is set on a clone, so the factory constant FORMAT_TRAVERSABLE_CENTER is left
		// without it.
		this.format = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();
		this.format.setCellEditor(new ListSelectionField(values));
		this.requirements = Arrays.asList(values);
	}

	@Override
	public LNCellFormat getCellFormat(T rowObject) {
		return this.format;
	}

	@Override
	public LNTableCellType getCellType(T dataObject) {
		return DataStructureEntryCellTypes.OP_REQUIREMENT_CELL_TYPE;
	}

	/**
	 * Read-only display gets the same format object as editing, editor included.
	 */
	@Override
	public LNCellFormat getReadOnlyCellFormat(T rowObject) {
		return this.format;
	}

	protected boolean isValidValue(OperationRequirement value) {
		return this.requirements.contains(value);
	}

}
