/*
 * One properties-table column: cell value per node plus header label.
 */
package com.calnolio.common.ide.perspective.properties;

interface ColumnDefinition {
   Object getDataItem( PropertyTreeNode node );

   Object getColumnLabel();
}
