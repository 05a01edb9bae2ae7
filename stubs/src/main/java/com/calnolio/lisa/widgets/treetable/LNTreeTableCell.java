package com.calnolio.lisa.widgets.treetable;

import java.util.Objects;

import javax.swing.tree.TreePath;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.treetable.LNTreeTableCell}: a cell of a
 * tree table, the column of the node at the end of a tree path.
 */
public class LNTreeTableCell {

	private final TreePath treePath;
	private final int column;

	public LNTreeTableCell(TreePath treePath, int column) {
		this.treePath = treePath;
		this.column = column;
	}

	public TreePath getTreePath() {
		return treePath;
	}

	public int getColumn() {
		return column;
	}

	/**
	 * @return the node of the cell's row
	 */
	public Object getNode() {
		return treePath == null ? null : treePath.getLastPathComponent();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof LNTreeTableCell && ((LNTreeTableCell) o).column == column && Objects.equals(((LNTreeTableCell) o).treePath, treePath);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(treePath) * 31 + column;
	}
}
