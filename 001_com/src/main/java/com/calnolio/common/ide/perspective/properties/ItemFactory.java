/*
 * Strategy turning one named property value into a tree node; TreeNodeBuilder asks handlesProperty
 * first.
 */
package com.calnolio.common.ide.perspective.properties;

import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;

interface ItemFactory {
   boolean handlesProperty( String key, Data value );

   @NotNull
   PropertyTreeNode createTreeItem( TreeNodeBuilder builder, String key, Data value );
}
