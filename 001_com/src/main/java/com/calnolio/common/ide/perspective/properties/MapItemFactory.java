/*
 * Expands values whose data type equals the readable map type into a parent with one child per
 * entry, in the map's iteration order. Each entry key is formatted to text with the base locale
 * manager's format context to become the child name, and the entry value passes back through the
 * builder, so nested maps and lists expand recursively. The parent's key is null, leaving its
 * value cell empty.
 */
package com.calnolio.common.ide.perspective.properties;

import com.calnolio.base.collection.map.RMap;

import java.util.Iterator;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataMap;
import ln.base_locale.BaseLocaleManager;

import org.jetbrains.annotations.NotNull;

class MapItemFactory implements ItemFactory {
   @Override
   public boolean handlesProperty( String key, Data value ) {
      return ((Object)value.getDataType()).equals(ReadableDataMap.TYPE);
   }

   @Override
   @NotNull
   public PropertyTreeNode createTreeItem( TreeNodeBuilder builder, String key, Data value ) {
      ReadableDataMap map = (ReadableDataMap)value;
      PropertyTreeNode item = new PropertyTreeNode(key, value, (String)null);
      Iterator iterator = map.iterator();

      while(iterator.hasNext()) {
         RMap.Entry entry = (RMap.Entry)iterator.next();
         Data entryKey = (Data)entry.key();
         Data entryValue = (Data)entry.value();
         item.addChild(builder.createItem(entryKey.format(BaseLocaleManager.getDataFormatContext()).stringValue(), entryValue));
      }

      return item;
   }
}
