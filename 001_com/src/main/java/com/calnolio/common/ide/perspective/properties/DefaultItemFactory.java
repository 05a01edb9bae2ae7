/*
 * Fallback factory that accepts every property and makes a childless node whose key holds the
 * value's encoded text, shown by the value column.
 */
package com.calnolio.common.ide.perspective.properties;

import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;

class DefaultItemFactory implements ItemFactory {
   @Override
   public boolean handlesProperty( String key, Data value ) {
      return true;
   }

   @Override
   @NotNull
   public PropertyTreeNode createTreeItem( TreeNodeBuilder builder, String key, Data value ) {
      return new PropertyTreeNode(key, value, value.encode());
   }
}
