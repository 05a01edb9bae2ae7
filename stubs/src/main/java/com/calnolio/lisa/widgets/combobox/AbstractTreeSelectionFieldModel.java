package com.calnolio.lisa.widgets.combobox;

import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.treetable.LNTreeTableModel;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.swing.tree.TreePath;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.combobox.AbstractTreeSelectionFieldModel}.
 * <p>
 * The selection part of a tree selection field model: the selected path (kept here, or delegated to a
 * key of a {@link PanelModel} that holds the selected object), the validator, the listeners, and the
 * mapping between paths and objects by searching the trees.
 */
public abstract class AbstractTreeSelectionFieldModel implements TreeSelectionFieldModel {

	private final List<SelectionListener> listeners = new ArrayList<>();
	private TreeSelectionFieldTreePath selection = TreeSelectionFieldTreePath.EMPTY;
	private TreeSelectionValidator validator;
	private PanelModel delegateModel;
	private String delegateKey;
	private boolean active;
	/** Whether the delegate model refused the chosen item: then the selection is kept here. */
	private boolean refusedByDelegate;
	private final PropertyChangeListener delegateListener = e -> {
		TreeSelectionFieldTreePath now = toTreePath(e.getNewValue());
		TreeSelectionFieldTreePath old = selection;
		if (!Objects.equals(old, now)) {
			selection = now;
			fireSelectionChanged(old, now);
		}
	};

	/**
	 * @param validator checks a path before it becomes the selection, null for none
	 */
	public void setSelectionValidator(TreeSelectionValidator validator) {
		this.validator = validator;
	}

	/**
	 * Keeps the selected object in the key of the panel model instead of here.
	 */
	public void setObjectSelectionDelegate(PanelModel model, String key) {
		boolean wasActive = active;
		if (wasActive) {
			deactivate();
		}
		this.delegateModel = model;
		this.delegateKey = key;
		if (wasActive) {
			activate();
		}
	}

	@Override
	public TreeSelectionFieldTreePath getSelection() {
		if (delegateModel != null && !refusedByDelegate) {
			return toTreePath(delegateModel.get(delegateKey));
		}
		return selection;
	}

	@Override
	public void setSelection(TreeSelectionFieldTreePath treePath) {
		TreeSelectionFieldTreePath path = treePath == null ? TreeSelectionFieldTreePath.EMPTY : treePath;
		TreeSelectionFieldTreePath old = getSelection();
		selection = path;
		if (delegateModel != null) {
			try {
				delegateModel.set(delegateKey, toObject(path));
				refusedByDelegate = false;
			} catch (ClassCastException e) {
				// the model keeps the key in a type of its own (its selection listeners set it from the chosen item)
				refusedByDelegate = true;
			}
		}
		if (!Objects.equals(old, path)) {
			fireSelectionChanged(old, path);
		}
	}

	@Override
	public void checkSelection(TreeSelectionFieldTreePath treePath) throws SelectionException {
		if (validator != null) {
			validator.checkSelection(treePath == null ? TreeSelectionFieldTreePath.EMPTY : treePath);
		}
	}

	@Override
	public Object toObject(TreeSelectionFieldTreePath treePath) {
		return treePath == null || treePath.isEmpty() ? null : treePath.getTreePath().getLastPathComponent();
	}

	/**
	 * Searches the trees for the object, the first tree first, each from the root down (a
	 * {@link TreeSelectionFieldTreePath} is its own path).
	 */
	@Override
	public TreeSelectionFieldTreePath toTreePath(Object object) {
		if (object == null) {
			return TreeSelectionFieldTreePath.EMPTY;
		}
		if (object instanceof TreeSelectionFieldTreePath) {
			return (TreeSelectionFieldTreePath) object;
		}
		for (int i = 0; i < getModelCount(); i++) {
			LNTreeTableModel model = getModel(i);
			if (model == null || model.getRoot() == null) {
				continue;
			}
			TreePath path = find(model, new TreePath(model.getRoot()), object);
			if (path != null) {
				return new TreeSelectionFieldTreePath(i, path);
			}
		}
		return TreeSelectionFieldTreePath.EMPTY;
	}

	private static TreePath find(LNTreeTableModel model, TreePath path, Object object) {
		List<TreePath> todo = new ArrayList<>(Collections.singletonList(path));
		while (!todo.isEmpty()) {
			TreePath p = todo.remove(0);
			Object node = p.getLastPathComponent();
			if (Objects.equals(node, object)) {
				return p;
			}
			for (int i = 0; i < model.getChildCount(node); i++) {
				todo.add(p.pathByAddingChild(model.getChild(node, i)));
			}
		}
		return null;
	}

	@Override
	public void addSelectionListener(SelectionListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeSelectionListener(SelectionListener listener) {
		listeners.remove(listener);
	}

	protected void fireSelectionChanged(TreeSelectionFieldTreePath oldSelection, TreeSelectionFieldTreePath newSelection) {
		for (SelectionListener listener : new ArrayList<>(listeners)) {
			listener.selectionChanged(oldSelection, newSelection);
		}
	}

	/**
	 * Follows the panel model key the selection is delegated to.
	 */
	@Override
	public void activate() {
		if (!active && delegateModel != null) {
			delegateModel.getPropertyChangeFacade().addPropertyChangeListener(delegateKey, delegateListener);
		}
		active = true;
	}

	@Override
	public void deactivate() {
		if (active && delegateModel != null) {
			delegateModel.getPropertyChangeFacade().removePropertyChangeListener(delegateKey, delegateListener);
		}
		active = false;
	}

	public boolean isActivated() {
		return active;
	}
}
