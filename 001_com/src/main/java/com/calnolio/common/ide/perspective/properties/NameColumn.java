/*
 * First column, showing each node's name: property key, list index or formatted map or locale key.
 */
package com.calnolio.common.ide.perspective.properties;

import ln.base_data.i18n.UIText;

class NameColumn implements ColumnDefinition {
   @Override
   public Object getDataItem( PropertyTreeNode node ) {
      return node.getName();
   }

   @Override
   public Object getColumnLabel() {
      return UIText.DE(new String[]{"Name"});
   }
}
