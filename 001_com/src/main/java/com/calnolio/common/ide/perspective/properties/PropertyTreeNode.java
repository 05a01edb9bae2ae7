/*
 * One row of the properties tree: a name, the underlying data, a key string shown as the value, a
 * row state and links to its parent and ordered children. Parent links are set only by addChild.
 * The row state selects the row format resource used when the table draws the row.
 */
package com.calnolio.common.ide.perspective.properties;

import com.calnolio.lisa.widgets.treetable.FormatableNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class PropertyTreeNode implements FormatableNode {
   private final List<PropertyTreeNode> children = new ArrayList();
   private final String name;
   private final Data data;
   private final String key;
   /**
    * Starts as STANDARD; TreeTablePropertiesPanel.setState can switch it, for example to
    * CONFLICTED.
    */
   private TreeItemState rowState;
   private PropertyTreeNode parent;

   PropertyTreeNode( String name, Data data, String key ) {
      this.rowState = TreeItemState.STANDARD;
      this.name = name;
      this.data = data;
      this.key = key;
   }

   @Override
   public int getRowFormatID() {
      return this.rowState.getResourceID();
   }

   @Override
   @NotNull
   public Symbol getSymbol() {
      // Property rows carry no icon symbol.
      return Symbol.NIL;
   }

   @Nullable
   PropertyTreeNode getParent() {
      return this.parent;
   }

   @Nullable
   PropertyTreeNode getChild( int i ) {
      // Throws IndexOutOfBoundsException for an index outside 0 to getChildCount minus one rather
      // than returning null.
      return this.children.get(i);
   }

   @Nullable
   PropertyTreeNode findChild( @NotNull String name ) {
      Iterator iterator = this.children.iterator();

      PropertyTreeNode child;
      do {
         if ( !iterator.hasNext() ) {
            return null;
         }

         child = (PropertyTreeNode)iterator.next();
      } while (!name.equals(child.getName()));

      return child;
   }

   int getChildCount() {
      return this.children.size();
   }

   int indexOfChild( PropertyTreeNode child ) {
      return this.children.indexOf(child);
   }

   void clearChildren() {
      this.children.clear();
   }

   /**
    * Sets the back link so getParent, and thus tree paths built from this node, lead to this
    * parent.
    */
   void addChild( @NotNull PropertyTreeNode node ) {
      this.children.add(node);
      node.parent = this;
   }

   String getName() {
      return this.name;
   }

   String getKey() {
      return this.key;
   }

   Data getData() {
      return this.data;
   }

   void setState( TreeItemState rowState ) {
      this.rowState = rowState;
   }
}
