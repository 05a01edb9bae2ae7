package com.calnolio.lisa.widgets.combobox;

import com.calnolio.lisa.widgets.treetable.LNTreeTableModel;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

import javax.swing.tree.TreePath;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.combobox.TreeSelectionFieldModelIterator}:
 * walks the paths of the trees of a {@link TreeSelectionFieldModel}, depth first, each node before its
 * children.
 */
public class TreeSelectionFieldModelIterator implements Iterator<TreeSelectionFieldTreePath> {

	private final boolean leavesOnly;
	private final TreeSelectionFieldModel model;
	private final boolean allModels;
	private final Set<?> skippedNodes;
	private final Deque<TreePath> todo = new ArrayDeque<>();
	private int modelIndex;
	private TreeSelectionFieldTreePath next;

	/**
	 * @param leavesOnly whether only the paths of leaves are given
	 * @param startModelIndex the tree to start with
	 * @param allModels whether the trees after it follow
	 * @param skippedNodes nodes that are given neither themselves nor with their subtrees
	 */
	public TreeSelectionFieldModelIterator(boolean leavesOnly, TreeSelectionFieldModel model, int startModelIndex, boolean allModels, Set<?> skippedNodes) {
		this.leavesOnly = leavesOnly;
		this.model = model;
		this.allModels = allModels;
		this.skippedNodes = skippedNodes;
		this.modelIndex = startModelIndex - 1;
		nextModel();
		advance();
	}

	private boolean nextModel() {
		while (++modelIndex < model.getModelCount()) {
			LNTreeTableModel tree = model.getModel(modelIndex);
			if (tree != null && tree.getRoot() != null) {
				todo.push(new TreePath(tree.getRoot()));
				return true;
			}
			if (!allModels) {
				break;
			}
		}
		modelIndex = model.getModelCount();
		return false;
	}

	private void advance() {
		next = null;
		while (next == null) {
			if (todo.isEmpty() && !(allModels && nextModel())) {
				return;
			}
			TreePath path = todo.pop();
			Object node = path.getLastPathComponent();
			if (skippedNodes.contains(node)) {
				continue;
			}
			LNTreeTableModel tree = model.getModel(modelIndex);
			int count = tree.getChildCount(node);
			for (int i = count - 1; i >= 0; i--) {
				todo.push(path.pathByAddingChild(tree.getChild(node, i)));
			}
			if (!leavesOnly || count == 0) {
				next = new TreeSelectionFieldTreePath(modelIndex, path);
			}
		}
	}

	@Override
	public boolean hasNext() {
		return next != null;
	}

	@Override
	public TreeSelectionFieldTreePath next() {
		if (next == null) {
			throw new NoSuchElementException();
		}
		TreeSelectionFieldTreePath result = next;
		advance();
		return result;
	}
}
