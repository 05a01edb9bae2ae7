/*
 * Tree-table model over PropertyTreeNode objects rooted at a placeholder node whose children are
 * the current properties. update replaces those children, sorted by key, using a TreeNodeBuilder
 * that expands lists, maps and localized texts into subtrees. The column list is rebuilt whenever
 * the shared show-data-type boolean changes. Both a property update and a column change fire a
 * total reset, so the view reloads everything. Cell edits are not supported.
 */
package com.calnolio.common.ide.perspective.properties;

import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ln.base_binding.bool.W_ObservableBoolean;
import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;

class PropertiesTableModel extends AbstractLNTreeTableViewModel {
   /**
    * Column order sets the model column indices: 0 is name, 1 is value, and 2 is data type only
    * when enabled.
    */
   private final List<ColumnDefinition> columns = new ArrayList();
   private final W_ObservableBoolean showDataTypeProperty;
   private final PropertyTreeNode root;
   private final TreeNodeBuilder builder;

   private PropertiesTableModel( TreeNodeBuilder builder, PropertyTreeNode root ) {
      super(root);
      this.showDataTypeProperty = W_ObservableBoolean.of(false);
      this.root = root;
      this.builder = builder;
      // Registered before the first build, so later toggles of the checkbox rebuild the columns
      // and reset the view.
      this.showDataTypeProperty.addChangeListener((source, oldValue, newValue) -> {
         this.rebuildColumns();
      });
      this.rebuildColumns();
   }

   private void rebuildColumns() {
      try {
         this.columns.clear();
         this.columns.add(new NameColumn());
         this.columns.add(new ValueColumn());
         if ( this.showDataTypeProperty.isTrue() ) {
            this.columns.add(new DataTypeColumn());
         }

      } catch ( UnsupportedOperationException exception ) {
         throw unchecked(exception);
      }

      this.fireTreeTableTotalReset();
   }

   public Object getParent( Object item ) {
      return ((PropertyTreeNode)item).getParent();
   }

   public Object getChild( Object item, int index ) {
      return ((PropertyTreeNode)item).getChild(index);
   }

   public int getChildCount( Object item ) {
      return ((PropertyTreeNode)item).getChildCount();
   }

   public int getIndexOfChild( Object parent, Object child ) {
      return ((PropertyTreeNode)parent).indexOfChild((PropertyTreeNode)child);
   }

   public boolean isLeaf( Object item ) {
      try {
         return this.getChildCount(item) == 0;
      } catch ( UnsupportedOperationException exception ) {
         throw unchecked(exception);
      }
   }

   public Object getDataItem( Object item, int colIndex ) {
      // colIndex must be below getColumnCount; index 2 is only valid while the data-type column is
      // shown.
      return this.columns.get(colIndex).getDataItem((PropertyTreeNode)item);
   }

   public int getColumnCount() {
      return this.columns.size();
   }

   public int getColumnLabelRowCount() {
      return 1;
   }

   public Object getColumnLabel( int modelRow, int modelCol ) {
      return this.columns.get(modelCol).getColumnLabel();
   }

   static PropertiesTableModel create() {
      TreeNodeBuilder builder = TreeNodeBuilder.createDefault();
      // The root is the builder's unknown item: null name, Unknown.NIL data and null key; the tree
      // panel hides it.
      return new PropertiesTableModel(builder, builder.createUnknownItem());
   }

   protected boolean setDataItem( Object item, int colIndex, Object value ) {
      // Any attempt to write a cell throws, so the table is read-only through this model.
      throw new UnsupportedOperationException("Not meant to be called");
   }

   void update( @NotNull Map<String, Data> dataMap ) {
      // Previous properties are dropped in full; nothing is merged with the old tree.
      this.root.clearChildren();
      List<String> keys = new ArrayList<>(dataMap.keySet());
      // Natural String order is case-sensitive: keys "b", "a" and "C" appear as "C", "a", "b".
      Collections.sort(keys);
      Iterator iterator = keys.iterator();

      while(iterator.hasNext()) {
         String key = (String)iterator.next();
         this.root.addChild(this.builder.createItem(key, dataMap.get(key)));
      }

      // A total reset rather than per-row events, since every child of the root may have changed.
      this.fireTreeTableTotalReset();
   }

   public PropertyTreeNode getRoot() {
      return this.root;
   }

   W_ObservableBoolean getShowDataTypeProperty() {
      return this.showDataTypeProperty;
   }

   private static UnsupportedOperationException unchecked( UnsupportedOperationException e ) {
      return e;
   }
}
