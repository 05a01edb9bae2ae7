/*
 * Pivot column that returns each row object itself as its cell value. It gives no label, cell type
 * or field key, and rejects edits by throwing.
 */
package com.calnolio.common.dom.taxonomy.sections.elementpanel.pivot.treeTableModelColumns;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.lisa.widgets.table.LNTableCellType;

public class ElementNameColumn  implements PivotCubeTreeTableColumn{

	@Override
	public LNTableCellType getCellType(Object rowObject) {
		return null;
	}

	@Override
	public Object getDataItem(Object row) {
		// return row object as is
		return row;
	}

	@Override
	public boolean setDataItem(Object rowObject, Object value) {
		throw new UnsupportedOperationException("snh - element names can not be changed in pivot table!");
	}

	@Override
	public String getColumnLabel(int columnIndex) {
		return null;
	}

	@Override
	public FieldKey createFieldKey(Object row) {
		return null;
	}
}
