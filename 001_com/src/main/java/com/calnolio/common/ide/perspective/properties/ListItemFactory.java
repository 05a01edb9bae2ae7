/*
 * Expands list-typed values into a parent node with one child per element, named by its index. The
 * parent keeps a null key, so its value cell stays empty, and each element goes back through the
 * builder, so nested lists or maps expand as well.
 */
package com.calnolio.common.ide.perspective.properties;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;

import org.jetbrains.annotations.NotNull;

class ListItemFactory implements ItemFactory {
   @Override
   public boolean handlesProperty( String key, Data value ) {
      return ((Object)value.getDataType()).equals(ReadableDataList.TYPE);
   }

   @Override
   @NotNull
   public PropertyTreeNode createTreeItem( TreeNodeBuilder builder, String key, Data value ) {
      ReadableDataList list = (ReadableDataList)ReadableDataList.TYPE.convert(value);
      PropertyTreeNode item = new PropertyTreeNode(key, value, (String)null);

      // A list of three elements yields children named "0", "1" and "2", in list order.
      for(int i = 0; i < list.size(); ++i) {
         item.addChild(builder.createItem("" + i, (Data)list.get(i)));
      }

      return item;
   }
}
