package com.calnolio.lisa.widgets.combobox;

import java.util.Objects;

import javax.swing.tree.TreePath;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath}: a path
 * in one of the trees of a {@link TreeSelectionFieldModel} (by the tree's index), or {@link #EMPTY} for no
 * selection.
 */
public class TreeSelectionFieldTreePath {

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
