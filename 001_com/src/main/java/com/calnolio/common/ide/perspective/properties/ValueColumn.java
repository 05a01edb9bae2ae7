/*
 * Second column, showing each node's key: encoded value for leaves, empty for list, map, text
 * parents.
 */
package com.calnolio.common.ide.perspective.properties;

import ln.base_data.i18n.UIText;

class ValueColumn implements ColumnDefinition {
   @Override
   public Object getDataItem( PropertyTreeNode node ) {
      return node.getKey();
   }

   @Override
   public Object getColumnLabel() {
      return UIText.DE(new String[]{"Wert"});
   }
}
