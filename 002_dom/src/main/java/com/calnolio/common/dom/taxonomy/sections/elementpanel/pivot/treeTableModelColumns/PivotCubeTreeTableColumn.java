/*
 * Defines what each pivot table column provides: a header label, reading and writing a row's cell,
 * the field key for a row, and the cell type.
 */
package com.calnolio.common.dom.taxonomy.sections.elementpanel.pivot.treeTableModelColumns;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.lisa.widgets.table.LNTableCellType;

public interface PivotCubeTreeTableColumn {

	/**
	 * Selects whether a column shows the plain value or the debit/credit entry. The explorer
	 * column index is 0 for VALUE and 1 for DEBIT_CREDIT_VALUE.
	 */
	enum ValueType {
		VALUE (0),
		DEBIT_CREDIT_VALUE (1);
		
		private final int explorerColumnIndex;
		
		ValueType(int explorerColumnIndex) {
			this.explorerColumnIndex = explorerColumnIndex;
		}
		
		public int getExplorerColumnIndex() {
			return explorerColumnIndex;
		}
	}
	
	 Object getColumnLabel(int columnIndex);

	 Object getDataItem(Object rowObject);
	

	FieldKey createFieldKey(Object rowObject);
	
	 boolean setDataItem(Object rowObject, Object value);

	 LNTableCellType getCellType(Object rowObject);
}
