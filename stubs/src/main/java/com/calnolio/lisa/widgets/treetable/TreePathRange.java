package com.calnolio.lisa.widgets.treetable;

import java.util.Objects;

import javax.swing.tree.TreePath;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.treetable.TreePathRange}: selected
 * columns of the row of one tree path.
 */
public class TreePathRange {

	private final TreePath treePath;
	private final ColumnRange columnRange;

	public TreePathRange(TreePath treePath, ColumnRange columnRange) {
		this.treePath = treePath;
		this.columnRange = columnRange;
	}

	public TreePath getTreePath() {
		return treePath;
	}

	public ColumnRange getColumnRange() {
		return columnRange;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TreePathRange && Objects.equals(((TreePathRange) o).treePath, treePath)
				&& ((TreePathRange) o).columnRange.equals(columnRange);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(treePath) * 31 + columnRange.hashCode();
	}

	/**
	 * Columns from a start to an end column, both included.
	 */
	public static final class ColumnRange {
		private final int startColumn;
		private final int endColumn;

		public ColumnRange(int startColumn, int endColumn) {
			this.startColumn = Math.min(startColumn, endColumn);
			this.endColumn = Math.max(startColumn, endColumn);
		}

		public int getStartColumn() {
			return startColumn;
		}

		public int getEndColumn() {
			return endColumn;
		}

		public boolean contains(int column) {
			return column >= startColumn && column <= endColumn;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof ColumnRange && ((ColumnRange) o).startColumn == startColumn && ((ColumnRange) o).endColumn == endColumn;
		}

		@Override
		public int hashCode() {
			return startColumn * 31 + endColumn;
		}
	}
}
