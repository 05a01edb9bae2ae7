/*
 * Expands UIUnicodeData values into a parent node with one child per localized text. Each child's
 * name is the locale key formatted with the base locale manager's format context, and its value is
 * built by the builder, so each translation normally becomes a leaf whose value column shows its
 * encoding. The parent itself has a null key and an empty value cell.
 */
package com.calnolio.common.ide.perspective.properties;

import com.calnolio.base.collection.map.RMap;

import java.util.Iterator;

import ln.base_data.Data;
import ln.base_data.i18n.UIUnicodeData;
import ln.base_locale.BaseLocaleManager;

import org.jetbrains.annotations.NotNull;

class LocalizedTextItemFactory implements ItemFactory {
   @Override
   public boolean handlesProperty( String key, Data value ) {
      return value instanceof UIUnicodeData;
   }

   @Override
   @NotNull
   public PropertyTreeNode createTreeItem( TreeNodeBuilder builder, String key, Data value ) {
      UIUnicodeData text = (UIUnicodeData)value;
      PropertyTreeNode item = new PropertyTreeNode(key, value, (String)null);
      Iterator iterator = text.getLocalizedTexts().iterator();

      while(iterator.hasNext()) {
         RMap.Entry translation = (RMap.Entry)iterator.next();
         item.addChild(builder.createItem(((Data)translation.key()).format(BaseLocaleManager.getDataFormatContext()).stringValue(), (Data)translation.value()));
      }

      return item;
   }
}
