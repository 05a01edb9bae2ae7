/*
 * Wraps a tree table over PropertiesTableModel and exposes its update, its show-data-type flag and
 * path-based focusing and marking of rows. A path is a sequence of node names from the hidden
 * root, for example a top-level key followed by a list index or map key. focusProperty selects the
 * row at a path, and setState changes a row's format state and resets the view.
 */
package com.calnolio.common.ide.perspective.properties;

import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelection;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;

import java.util.Map;

import javax.swing.tree.TreePath;

import ln.base_binding.bool.W_ObservableBoolean;
import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TreeTablePropertiesPanel extends InnerFormPanel {
   private final PropertiesTableModel model = PropertiesTableModel.create();
   private final LNTreeTable treeTable;

   public TreeTablePropertiesPanel() {
      NodeFormatModel formatModel = new NodeFormatModel(true, true, true, 100, 0.0D);
      // Column 1 is the value column in the model's column order, so it absorbs width changes.
      formatModel.setColumnAdjustingWeight(1, 1.0D);
      this.treeTable = new LNTreeTable(this.model, formatModel);
      // The placeholder root is hidden, so top-level properties appear as the first level of rows.
      this.treeTable.setRootVisible(false);
      this.treeTable.setAutoCalcPreferredColumnWidth(true);
      FormLayout layout = FormLayout.createEmbeddedDefault(this);
      layout.add(0, 0, this.treeTable, FormAlignment.BOTH_FILL);
      layout.addColumnToFillIfSpaceAvailable(0);
      layout.addRowToFillIfSpaceAvailable(0);
   }

   public void update( @NotNull Map<String, Data> dataMap ) {
      this.model.update(dataMap);
   }

   public W_ObservableBoolean showDataTypeProperty() {
      return this.model.getShowDataTypeProperty();
   }

   public void focusProperty( String... path ) {
      // Selecting "items" then "0" finds the top-level node named items, then its child named 0;
      // an unresolved path selects nothing.
      PropertyTreeNode leaf = this.findItem(path);
      LNTreeTableSelection selection = this.getSelectionFor(leaf);
      this.treeTable.getSelectionModel().setSelection(selection, true, true);
   }

   public void setState( TreeItemState state, String... path ) {
      PropertyTreeNode item = this.findItem(path);
      // Paths that do not resolve are ignored and no reset is fired.
      if ( item != null ) {
         item.setState(state);
         // A total reset is used so the changed row format is redrawn.
         this.model.fireTreeTableTotalReset();
      }

   }

   @Nullable
   private PropertyTreeNode findItem( String[] key ) {
      PropertyTreeNode node = this.model.getRoot();
      String[] keys = key;
      int count = key.length;

      for(int index = 0; index < count; ++index) {
         String nextKey = keys[index];
         node = node.findChild(nextKey);
         if ( node == null ) {
            return null;
         }
      }

      return node;
   }

   @NotNull
   private LNTreeTableSelection getSelectionFor( @Nullable PropertyTreeNode item ) {
      // A null item, from an unresolved path, maps to the empty selection.
      if ( item == null ) {
         return LNTreeTableSelection.EMPTY;
      } else {
         TreePath path = this.model.getPath(item);
         // Builds the selection from the model's tree path to the item, anchored at column 0.
         return new LNTreeTableSelection(path, 0);
      }
   }
}
