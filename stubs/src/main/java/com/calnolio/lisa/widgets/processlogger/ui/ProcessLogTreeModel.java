package com.calnolio.lisa.widgets.processlogger.ui;

import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import com.calnolio.lisa.widgets.processlogger.ProcessLogElement;

/** The tree of a process log, for a {@link javax.swing.JTree}; a helper of the process logger views. */
final class ProcessLogTreeModel implements TreeModel {
	private final ProcessLogElement root;
	private final List<TreeModelListener> listeners = new java.util.concurrent.CopyOnWriteArrayList<>();

	ProcessLogTreeModel(ProcessLogElement root) {
		this.root = root;
	}

	/** Tells the tree that the log has changed. */
	void refresh() {
		TreeModelEvent event = new TreeModelEvent(this, new TreePath(root));
		for (TreeModelListener listener : listeners) {
			listener.treeStructureChanged(event);
		}
	}

	@Override
	public Object getRoot() {
		return root;
	}

	@Override
	public Object getChild(Object parent, int index) {
		return ((ProcessLogElement) parent).getChildren().get(index);
	}

	@Override
	public int getChildCount(Object parent) {
		return ((ProcessLogElement) parent).getChildren().size();
	}

	@Override
	public boolean isLeaf(Object node) {
		return getChildCount(node) == 0;
	}

	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {
		// the log is not edited in its view
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		return ((ProcessLogElement) parent).getChildren().indexOf(child);
	}

	@Override
	public void addTreeModelListener(TreeModelListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeTreeModelListener(TreeModelListener listener) {
		listeners.remove(listener);
	}
}
