package com.calnolio.common.dom.taxonomy.elements.table.columns;

import com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.List;

/**
 * A column whose cells take one choice of the enumeration of the column; the value of a cell is
 * the UUID of the chosen element.
 */
public class TableSingleChoiceColumn extends TableValueColumn {

	public TableSingleChoiceColumn(TableColumnElement columnElement, LNCellFormat cellFormat, InstanceDocumentValueManager valueManager) {
		super(columnElement, cellFormat, valueManager);
	}

	@Override
	public LNTableCellType getCellType() {
		// Always a string cell, instead of the cell type TableValueColumn derives from data type
		// and decimals. Values are still read and written as display values.
		return LNTableCellType.STRING_CELL_TYPE;
	}

	/**
	 * Choices are not added up.
	 */
	@Override
	public Object getFooter(InstanceDocumentValueManager valueManager, List<Integer> rows) {
		return null;
	}
}
