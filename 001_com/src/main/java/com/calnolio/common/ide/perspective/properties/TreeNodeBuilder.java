/*
 * Builds property tree nodes by asking an ordered list of factories whether they handle a value
 * and using the first that does, falling back to a catch-all factory otherwise. Factories receive
 * the builder so they can build child nodes through it, which turns nested lists, maps and
 * localized texts into subtrees of any depth.
 */
package com.calnolio.common.ide.perspective.properties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.other.Unknown;

import org.jetbrains.annotations.NotNull;

class TreeNodeBuilder {
   private final List<ItemFactory> factories = new ArrayList();
   private final ItemFactory fallbackFactory;

   private TreeNodeBuilder( ItemFactory fallbackFactory, ItemFactory... factories ) {
      this.fallbackFactory = fallbackFactory;
      Collections.addAll(this.factories, factories);
   }

   static TreeNodeBuilder createDefault() {
      // Order checked is list, map, then localized text; DefaultItemFactory catches everything
      // else as a leaf.
      return new TreeNodeBuilder(new DefaultItemFactory(), new ItemFactory[]{new ListItemFactory(), new MapItemFactory(), new LocalizedTextItemFactory()});
   }

   @NotNull
   PropertyTreeNode createUnknownItem() {
      // Placeholder node used as the model root; it has no name, Unknown.NIL data and no key.
      return new PropertyTreeNode((String)null, (Data)Unknown.NIL, (String)null);
   }

   @NotNull
   PropertyTreeNode createItem( String key, Data value ) {
      // A value matching several factories is handled by the earliest in the list; when none
      // match, the fallback is used without being asked.
      Iterator iterator = this.factories.iterator();

      ItemFactory factory;
      do {
         if ( !iterator.hasNext() ) {
            return this.fallbackFactory.createTreeItem(this, key, value);
         }

         factory = (ItemFactory)iterator.next();
      } while (!factory.handlesProperty(key, value));

      return factory.createTreeItem(this, key, value);
   }
}
