/*
 * Holds shared LNTableCellType constants, each built from its own identifier string, except the
 * data type and resource entry, which reuses an existing type.
 */
package com.calnolio.common.dom.repository.util;

import com.calnolio.lisa.widgets.table.LNTableCellType;

public abstract class RestEditorCellTypeUtil {

	/**
	 * Not a new instance: data type and resource cells get the same object as
	 * LNTableCellType.DATA_TYPE_CELL_TYPE, so an identity check cannot tell them apart.
	 */
	public static final LNTableCellType DATA_TYPE_AND_RESOURCE_CELL_TYPE = LNTableCellType.DATA_TYPE_CELL_TYPE;

	// operation cell type
	public static final LNTableCellType OPERATION_CELL_TYPE = new LNTableCellType("operationCellType");

	// operation requirement cell
	public static final LNTableCellType OP_REQUIREMENT_CELL_TYPE = new LNTableCellType("requirementCellType");

	// operation supplement cell
	public static final LNTableCellType OP_SUPPLEMENT_CELL_TYPE = new LNTableCellType("operationSupplementCellType");

	// details button cell
	public static final LNTableCellType DETAILS_CELL_TYPE = new LNTableCellType("detailsCellType");

	// enum type cell
	public static final LNTableCellType ENUM_TYPE_CELL_TYPE = new LNTableCellType("enumCellType");
}
