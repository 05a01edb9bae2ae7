package com.calnolio.common.ide.sections.rest.datastructure;

import com.calnolio.lisa.widgets.table.LNTableCellType;

/**
 * Container class for {@link LNTableCellType}s for data structure entry list editors.
 */
public final class DataStructureEntryCellTypes {

  /**
   * Cell type for the field type column, identified by the string key passed here.
   */
  public static final LNTableCellType FIELD_TYPE = new LNTableCellType("resourceField");

  /**
   * Special cell type for requirement cells.
   */
  public static final LNTableCellType OP_REQUIREMENT_CELL_TYPE = new LNTableCellType("requirementCellType");

  /**
   * Special cell type for array cells.
   */
  public static final LNTableCellType OP_IS_ARRAY_CELL_TYPE = new LNTableCellType("operationIsArrayCellType");

  /**
   * Special cell type for the details column.
   */
  public static final LNTableCellType DETAILS_CELL_TYPE = new LNTableCellType("detailsCellType");

  /**
   * Private constructor
   */
  private DataStructureEntryCellTypes() {
    // Thrown so the constants holder cannot be instantiated, even through reflection.
    throw new AssertionError();
  }
}
