/*
 * Adapts a tree of AbstractDOMNode objects to the tree-table view model. Structure queries read
 * each node's getParent and getChildren, and the single column returns the node itself as its
 * data. It is read-only, because setDataItem returns false, and it has no column header rows.
 */
package com.calnolio.common.dom.base.detailpanel;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;

public class DOMTreeTableModel extends AbstractLNTreeTableViewModel {
   public DOMTreeTableModel(AbstractDOMNode root) {
      super(root);
   }

   public Object getParent(Object node) {
      return ((AbstractDOMNode)node).getParent();
   }

   @Override
   public Object getChild(Object parent, int index) {
      return ((AbstractDOMNode)parent).getChildren().get(index);
   }

   @Override
   public int getChildCount(Object parent) {
      return ((AbstractDOMNode)parent).getChildren().size();
   }

   public int getIndexOfChild(Object parent, Object child) {
      // indexOf on the child list gives -1 when the child is not among the parent's children.
      return ((AbstractDOMNode)parent).getChildren().indexOf((AbstractDOMNode)child);
   }

   public boolean isLeaf(Object node) {
      // A node counts as a leaf whenever its child list is empty, even if it is a type that could
      // hold children.
      return this.getChildCount(node) == 0;
   }

   protected boolean setDataItem(Object rowObject, int columnIndex, Object dataItem) {
      return false;
   }

   @Override
   public Object getDataItem(Object rowObject, int columnIndex) {
      return rowObject;
   }

   @Override
   public int getColumnCount() {
      return 1;
   }

   public int getColumnLabelRowCount() {
      return 0;
   }

   @Override
   public Object getColumnLabel(int rowIndex, int columnIndex) {
      return null;
   }
}
