package com.calnolio.lisa.widgets.combobox;

import java.util.Objects;

import javax.swing.tree.TreePath;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath}: a path
 * in one of the trees of a {@link TreeSelectionFieldModel} (by the tree's index), or {@link #EMPTY} for no
 * selection. It is itself a {@link TreePath} with the components of {@link #getTreePath()} (none for {@link #EMPTY}).
 */
public class TreeSelectionFieldTreePath extends TreePath {
	private static final long serialVersionUID = 1L;

	private static final Object[] NO_COMPONENTS = new Object[0];

	/** No selection. */
	public static final TreeSelectionFieldTreePath EMPTY = new TreeSelectionFieldTreePath(-1, null);

	private final int modelIndex;
	private final TreePath treePath;

	public TreeSelectionFieldTreePath(int modelIndex, TreePath treePath) {
		this.modelIndex = modelIndex;
		this.treePath = treePath;
	}

	public int getModelIndex() {
		return modelIndex;
	}

	/**
	 * @return the path, null for {@link #EMPTY}
	 */
	public TreePath getTreePath() {
		return treePath;
	}

	public boolean isEmpty() {
		return treePath == null;
	}

	@Override
	public Object[] getPath() {
		return treePath == null ? NO_COMPONENTS : treePath.getPath();
	}

	/**
	 * @return the last component, null for {@link #EMPTY}
	 */
	@Override
	public Object getLastPathComponent() {
		return treePath == null ? null : treePath.getLastPathComponent();
	}

	@Override
	public int getPathCount() {
		return treePath == null ? 0 : treePath.getPathCount();
	}

	@Override
	public Object getPathComponent(int index) {
		if (treePath == null) {
			throw new IllegalArgumentException("Index " + index + " is out of the specified range");
		}
		return treePath.getPathComponent(index);
	}

	@Override
	public boolean isDescendant(TreePath path) {
		TreePath other = path instanceof TreeSelectionFieldTreePath ? ((TreeSelectionFieldTreePath) path).treePath : path;
		return treePath != null && other != null && treePath.isDescendant(other);
	}

	@Override
	public TreePath pathByAddingChild(Object child) {
		return new TreeSelectionFieldTreePath(modelIndex, treePath == null ? new TreePath(child) : treePath.pathByAddingChild(child));
	}

	@Override
	public TreePath getParentPath() {
		TreePath parent = treePath == null ? null : treePath.getParentPath();
		return parent == null ? null : new TreeSelectionFieldTreePath(modelIndex, parent);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TreeSelectionFieldTreePath && ((TreeSelectionFieldTreePath) o).modelIndex == modelIndex
				&& Objects.equals(((TreeSelectionFieldTreePath) o).treePath, treePath);
	}

	@Override
	public int hashCode() {
		return modelIndex * 31 + Objects.hashCode(treePath);
	}

	@Override
	public String toString() {
		return isEmpty() ? "" : String.valueOf(treePath.getLastPathComponent());
	}
}
