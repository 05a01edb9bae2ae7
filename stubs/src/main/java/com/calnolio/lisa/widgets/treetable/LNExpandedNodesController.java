package com.calnolio.lisa.widgets.treetable;

import javax.swing.tree.TreePath;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.treetable.LNExpandedNodesController}.
 * <p>
 * Lets a model read and restore which nodes of a tree table are expanded and which one is selected
 * (e.g. to keep them across sessions).
 */
public class LNExpandedNodesController {

	private final LNTreeTable treeTable;

	public LNExpandedNodesController(LNTreeTable treeTable) {
		this.treeTable = treeTable;
	}

	/**
	 * @return the paths of the expanded nodes
	 */
	public TreePath[] getExpandedNodes() {
		return treeTable.getExpandedPaths();
	}

	/**
	 * Expands exactly the given nodes.
	 */
	public void setExpandedNodes(TreePath[] paths) {
		treeTable.setExpandedPaths(paths);
	}

	/**
	 * Expands and collapses as the controller says.
	 */
	public void expand(LNTreeTableExpansionController controller) {
		treeTable.expandPathes(controller);
	}

	/**
	 * @return the path of the focused node, or null
	 */
	public TreePath getSelectedNode() {
		LNTreeTableCell focused = treeTable.getSelectionModel().getSelection().getFocusedCell();
		return focused == null ? null : focused.getTreePath();
	}

	/**
	 * Selects the node of the path (its first column).
	 */
	public void setSelectedNode(TreePath path) {
		if (path != null) {
			treeTable.getSelectionModel().setSelection(new LNTreeTableSelection(path, 0), false, true);
		}
	}
}
