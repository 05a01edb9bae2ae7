package com.calnolio.lisa.widgets.treetable;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.AbstractUserAction;

import java.awt.event.ActionEvent;

import javax.swing.tree.TreePath;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.treetable.ExpandUserAction}: expands all
 * nodes of a tree table, or collapses them all below the root if all are expanded already.
 */
public class ExpandUserAction extends AbstractUserAction {

	private static final long serialVersionUID = 1L;

	private final LNTreeTable treeTable;

	public ExpandUserAction(UIContext uiContext, LNTreeTable treeTable) {
		super(uiContext, UIText.DE("Alle Ebenen auf- und zuklappen"), Symbol.FOLDER_EXPANSION_CONTROL_16);
		this.treeTable = treeTable;
		setTooltip(getName());
	}

	@Override
	protected void execute(ActionEvent e) {
		if (allExpanded()) {
			treeTable.expandPathes((model, selection, path) -> path.getPathCount() <= 1 ? LNTreeTableExpansionController.EXPAND
					: LNTreeTableExpansionController.COLLAPSE_ALL);
		} else {
			treeTable.expandAll();
		}
	}

	private boolean allExpanded() {
		LNTreeTableModel model = treeTable.getModel();
		if (model == null || model.getRoot() == null) {
			return true;
		}
		java.util.Deque<TreePath> todo = new java.util.ArrayDeque<>();
		todo.add(new TreePath(model.getRoot()));
		while (!todo.isEmpty()) {
			TreePath path = todo.pop();
			Object node = path.getLastPathComponent();
			if (model.isLeaf(node)) {
				continue;
			}
			if (!treeTable.isExpanded(path)) {
				return false;
			}
			for (int i = 0; i < model.getChildCount(node); i++) {
				todo.push(path.pathByAddingChild(model.getChild(node, i)));
			}
		}
		return true;
	}
}
