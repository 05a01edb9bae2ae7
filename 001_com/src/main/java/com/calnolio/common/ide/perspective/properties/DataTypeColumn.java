/*
 * Optional third column showing the UI name of each node's data type, under a German header.
 */
package com.calnolio.common.ide.perspective.properties;

import ln.base_data.i18n.UIText;

class DataTypeColumn implements ColumnDefinition {
   @Override
   public Object getDataItem( PropertyTreeNode node ) {
      return node.getData().getDataType().getUIName();
   }

   @Override
   public Object getColumnLabel() {
      return UIText.DE(new String[]{"Datentyp"});
   }
}
