package com.calnolio.lisa.widgets.treetable;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.treetable.DefaultLNTreeTableModel}.
 * <p>
 * A one-column tree table model over Swing {@link TreeNode}s; a node's value is its user object (the
 * node itself if it has none), editing replaces the user object of mutable nodes.
 */
public class DefaultLNTreeTableModel extends AbstractLNTreeTableViewModel {

	public DefaultLNTreeTableModel(TreeNode root) {
		super(root);
	}

	@Override
	public Object getParent(Object node) {
		return ((TreeNode) node).getParent();
	}

	@Override
	public Object getChild(Object parent, int index) {
		return ((TreeNode) parent).getChildAt(index);
	}

	@Override
	public int getChildCount(Object parent) {
		return ((TreeNode) parent).getChildCount();
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		return ((TreeNode) parent).getIndex((TreeNode) child);
	}

	@Override
	public boolean isLeaf(Object node) {
		return ((TreeNode) node).isLeaf();
	}

	@Override
	public int getColumnCount() {
		return 1;
	}

	@Override
	public int getColumnLabelRowCount() {
		return 0;
	}

	@Override
	public Object getColumnLabel(int labelRow, int column) {
		return null;
	}

	@Override
	public Object getDataItem(Object node, int column) {
		if (node instanceof DefaultMutableTreeNode && ((DefaultMutableTreeNode) node).getUserObject() != null) {
			return ((DefaultMutableTreeNode) node).getUserObject();
		}
		return node;
	}

	@Override
	protected boolean setDataItem(Object node, int column, Object value) {
		if (node instanceof MutableTreeNode) {
			((MutableTreeNode) node).setUserObject(value);
			return true;
		}
		return false;
	}
}
