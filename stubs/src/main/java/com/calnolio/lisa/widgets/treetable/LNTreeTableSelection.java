package com.calnolio.lisa.widgets.treetable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;

import javax.swing.tree.TreePath;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.treetable.LNTreeTableSelection}.
 * <p>
 * An immutable tree table selection: column ranges of rows given by tree paths, the focused cell, and
 * the keyboard cursor and anchor cells.
 */
public class LNTreeTableSelection {

	/** No selection. */
	public static final LNTreeTableSelection EMPTY = new LNTreeTableSelection(new TreePathRange[0], null, null, null);

	private final TreePathRange[] ranges;
	private final LNTreeTableCell focusedCell;
	private final LNTreeTableCell virtualKeyboardTraverseCell;
	private final LNTreeTableCell virtualKeyboardSelectCell;

	/**
	 * A selection of one cell, which has the focus.
	 */
	public LNTreeTableSelection(TreePath treePath, int column) {
		this(new TreePathRange[] { new TreePathRange(treePath, new TreePathRange.ColumnRange(column, column)) },
				new LNTreeTableCell(treePath, column), new LNTreeTableCell(treePath, column), new LNTreeTableCell(treePath, column));
	}

	public LNTreeTableSelection(TreePathRange[] ranges, LNTreeTableCell focusedCell, LNTreeTableCell virtualKeyboardTraverseCell,
			LNTreeTableCell virtualKeyboardSelectCell) {
		this.ranges = ranges.clone();
		this.focusedCell = focusedCell;
		this.virtualKeyboardTraverseCell = virtualKeyboardTraverseCell;
		this.virtualKeyboardSelectCell = virtualKeyboardSelectCell;
	}

	public LNTreeTableCell getFocusedCell() {
		return focusedCell;
	}

	public LNTreeTableCell getVirtualKeyboardTraverseCell() {
		return virtualKeyboardTraverseCell;
	}

	public LNTreeTableCell getVirtualKeyboardSelectCell() {
		return virtualKeyboardSelectCell;
	}

	public int getRangeCount() {
		return ranges.length;
	}

	public TreePathRange getRangeAt(int index) {
		return ranges[index];
	}

	public boolean isEmpty() {
		return ranges.length == 0;
	}

	/**
	 * @return the nodes of all selected rows, each once, in selection order
	 */
	public Object[] getSelectedNodes() {
		Set<Object> nodes = new LinkedHashSet<>();
		for (TreePathRange range : ranges) {
			nodes.add(range.getTreePath().getLastPathComponent());
		}
		return nodes.toArray();
	}

	/**
	 * @return the paths of all selected rows, each once
	 */
	public TreePath[] getSelectedPaths() {
		Set<TreePath> paths = new LinkedHashSet<>();
		for (TreePathRange range : ranges) {
			paths.add(range.getTreePath());
		}
		return paths.toArray(new TreePath[0]);
	}

	/**
	 * @return whether the cell is selected
	 */
	public boolean contains(LNTreeTableCell cell) {
		for (TreePathRange range : ranges) {
			if (range.getTreePath().equals(cell.getTreePath()) && range.getColumnRange().contains(cell.getColumn())) {
				return true;
			}
		}
		return false;
	}

	public RangeIterator rangeIterator() {
		return new RangeIterator(new ArrayList<>(Arrays.asList(ranges)));
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof LNTreeTableSelection && Arrays.equals(((LNTreeTableSelection) o).ranges, ranges)
				&& Objects.equals(((LNTreeTableSelection) o).focusedCell, focusedCell);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(ranges);
	}

	/**
	 * Stands in for the framework type {@code com.calnolio.lisa.widgets.treetable.LNTreeTableSelection.RangeIterator}.
	 */
	public static class RangeIterator {
		private final java.util.List<TreePathRange> ranges;
		private int index;

		RangeIterator(java.util.List<TreePathRange> ranges) {
			this.ranges = ranges;
		}

		public boolean hasNext() {
			return index < ranges.size();
		}

		public TreePathRange next() {
			if (!hasNext()) {
				throw new NoSuchElementException();
			}
			return ranges.get(index++);
		}
	}
}
