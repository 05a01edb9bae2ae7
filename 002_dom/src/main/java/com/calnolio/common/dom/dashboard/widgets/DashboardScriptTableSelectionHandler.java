/*
 * Links a base table's selection to reference tables. The name constants below label the selection
 * columns and prefix the row and column primary keys. A PivotTableReferenceHelper is first
 * registered with a BaseTable and then gets reference tables added by UUID.
 */
package com.calnolio.common.dom.dashboard.widgets;

import com.calnolio.lisa.datawrapper.data.MutableInputListBasedTable;
import com.calnolio.lisa.widgets.table.LNTableSelection;
import com.calnolio.lisa.widgets.table.LNTableSelectionListener;

import ln.base_data.other.UUID;

public interface DashboardScriptTableSelectionHandler
{
   /**
    * Column names and key prefixes are shared constants, so every implementation and consumer
    * builds the same selection table layout.
    */
   String ROW_INDEX_COLUMN_NAME = "RowIndex";
   String COLUMN_INDEX_COLUMN_NAME = "ColumnIndex";
   String FOCUSED_COLUMN_NAME = "Focused";
   String PRIMARY_KEY_ROW_PREFIX = "Row_";
   String PRIMARY_KEY_COLUMN_PREFIX = "Column_";
   /**
    * Negative sentinel, so it cannot collide with any non-negative column index.
    */
   public static final int NO_SOURCE_COLUMN_INDEX = -1;

   void registerBaseTable(DefaultDashboardScriptTableSelectionHandler.PivotTableReferenceHelper tableHelper, BaseTable baseTable);
   void addReferenceTable(DefaultDashboardScriptTableSelectionHandler.PivotTableReferenceHelper tableHelper, UUID tableUUID);

   /**
    * Abstraction of the table whose selection drives the references.
    */
   public static interface BaseTable
   {
       LNTableSelection getSelection();
       void addSelectionListener(LNTableSelectionListener listener);
       int getVisibleRowCount();
       int getVisibleColumnCount();
       /**
        * Both mappings translate a visible row or column index into the index within the given
        * source table.
        */
       int getRowIndexInSourceTable(MutableInputListBasedTable table, int row);
       int getColumnIndexInSourceTable(MutableInputListBasedTable table, int column);
   }
}
