/*
 * Adapts a tree of DataTypeTreeNode objects to a one-column tree-table view model. Each structure
 * query casts the node and asks its parent or its list of children. Every node is its own data
 * item, there are no column labels, and edits are always refused. getNodeInTree walks from the
 * root folder depth-first and returns the first DataTypeNode whose data type equals the one given.
 */
package com.calnolio.common.dom.taxonomy.widgets;

import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;

import java.util.Iterator;

import ln.base_util.IteratorUtil;
import ln.base_util.Tree;

public class TaxonomyDataTypeTreeViewModel extends AbstractLNTreeTableViewModel {

	private final DataTypeFolderNode rootFolder;

	public TaxonomyDataTypeTreeViewModel(DataTypeFolderNode root) {
		super(root);
		this.rootFolder = root;
	}

	/**
	 * Every node passed in must be a DataTypeTreeNode; anything else throws ClassCastException.
	 */
	public Object getParent(Object nodeInTree) {
		return ((DataTypeTreeNode) nodeInTree).getParent();
	}

	@Override
	public Object getChild(Object nodeInTree, int index) {
		return ((DataTypeTreeNode) nodeInTree).getChildren().get(index);
	}

	@Override
	public int getChildCount(Object nodeInTree) {
		return ((DataTypeTreeNode) nodeInTree).getChildren().size();
	}

	/**
	 * Uses the list's indexOf, so children are matched by equals, and -1 comes back when child is
	 * not under parent.
	 */
	public int getIndexOfChild(Object parent, Object child) {
		return ((DataTypeTreeNode) parent).getChildren().indexOf(child);
	}

	/**
	 * A node counts as a leaf from its child count alone, so an empty folder is shown as a leaf
	 * too.
	 */
	public boolean isLeaf(Object nodeInTree) {
		return getChildCount(nodeInTree) == 0;
	}

	@Override
	public Object getDataItem(Object nodeInTree, int column) {
		return nodeInTree;
	}

	@Override
	public int getColumnCount() {
		return 1;
	}

	/**
	 * Zero label rows go with getColumnLabel always throwing.
	 */
	public int getColumnLabelRowCount() {
		return 0;
	}

	@Override
	public Object getColumnLabel(int row, int column) {
		throw new UnsupportedOperationException("snh - no labels here");
	}

	/*
	 * Searches the tree depth-first for the node holding the given data type.
	 */
	public DataTypeNode getNodeInTree(DataType dt) {

		// The depth-first walk yields every node, folders included; only the filter below narrows
		// it to data-type nodes.
		Iterator<DataTypeTreeNode> result = IteratorUtil.getTreeIterator(IteratorUtil.TreeIteratorType.Depth_First,
				new Tree<DataTypeTreeNode>() {
					@Override public DataTypeTreeNode getRoot() { return rootFolder; }
					@Override public Iterator<DataTypeTreeNode> getChildren(DataTypeTreeNode node) {
						return node.getChildren().iterator();
					}
				});

		Iterator<DataTypeNode> filtered = new IteratorUtil.TypeFilterIterator<DataTypeNode, DataTypeTreeNode>(result) {

			@Override
			public DataTypeNode filter(DataTypeTreeNode object) {
				if (object instanceof DataTypeNode) {
					DataTypeNode node = (DataTypeNode) object;
					// A node matches when its data type equals dt; every other node, folders
					// included, maps to null.
					return (node.getDataType().equals(dt)
							? node
									: null);
				}

				return null;
			}
		};

		if (filtered.hasNext()) {
			return filtered.next();
		}

		// Reached when no DataTypeNode in the tree holds dt, for example a data type that was
		// never placed under the root folder.
		throw new IllegalArgumentException("snh - unknow DataType");

	}

	/**
	 * Always refuses the edit, so the tree table stays read-only.
	 */
	protected boolean setDataItem(Object nodeInTree, int column, Object data) {
		return false; // read only
	}

}
