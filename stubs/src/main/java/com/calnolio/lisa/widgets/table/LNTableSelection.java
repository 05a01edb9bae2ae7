package com.calnolio.lisa.widgets.table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.table.LNTableSelection}.
 * <p>
 * An immutable table selection: cell ranges, the focused cell, and the two cells keyboard selection
 * works from (the traverse cell, where the keyboard cursor is, and the select cell, the anchor of an
 * extended selection).
 */
public class LNTableSelection implements TableSelection {

	/** No selection. */
	public static final LNTableSelection EMPTY = new LNTableSelection(new LNTableCellRange[0], null, null, null);

	private final LNTableCellRange[] ranges;
	private final LNTableCell focusedCell;
	private final LNTableCell virtualKeyboardTraverseCell;
	private final LNTableCell virtualKeyboardSelectCell;

	/**
	 * A selection of one cell, which also has the focus.
	 */
	public LNTableSelection(int row, int column) {
		this(new LNTableCellRange[] { new LNTableCellRange(new LNTableCell(row, column)) }, new LNTableCell(row, column),
				new LNTableCell(row, column), new LNTableCell(row, column));
	}

	/**
	 * @param ranges the selected ranges
	 * @param focusedCell the focused cell, or null
	 * @param virtualKeyboardTraverseCell the keyboard cursor, or null
	 * @param virtualKeyboardSelectCell the anchor of a keyboard extended selection, or null
	 */
	public LNTableSelection(LNTableCellRange[] ranges, LNTableCell focusedCell, LNTableCell virtualKeyboardTraverseCell, LNTableCell virtualKeyboardSelectCell) {
		this.ranges = ranges.clone();
		this.focusedCell = focusedCell;
		this.virtualKeyboardTraverseCell = virtualKeyboardTraverseCell;
		this.virtualKeyboardSelectCell = virtualKeyboardSelectCell;
	}

	public int getRangeCount() {
		return ranges.length;
	}

	public LNTableCellRange getRangeAt(int index) {
		return ranges[index];
	}

	@Override
	public LNTableCell getFocusedCell() {
		return focusedCell;
	}

	public LNTableCell getVirtualKeyboardTraverseCell() {
		return virtualKeyboardTraverseCell;
	}

	public LNTableCell getVirtualKeyboardSelectCell() {
		return virtualKeyboardSelectCell;
	}

	/**
	 * @return whether anything is selected
	 */
	public boolean isSelected() {
		return ranges.length > 0;
	}

	/**
	 * @return whether exactly one cell is selected
	 */
	public boolean isSingleCellSelected() {
		return ranges.length == 1 && ranges[0].getFirstPosition().equals(ranges[0].getLastPosition());
	}

	/**
	 * @return whether the cell is selected
	 */
	public boolean contains(LNTableCell cell) {
		for (LNTableCellRange range : ranges) {
			if (range.contains(cell)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the smallest selected row, or -1
	 */
	public int getFirstSelectedRow() {
		int result = -1;
		for (LNTableCellRange range : ranges) {
			int row = range.getFirstPosition().getRow();
			if (result < 0 || row < result) {
				result = row;
			}
		}
		return result;
	}

	/**
	 * @return the largest selected row, or -1
	 */
	public int getLastSelectedRow() {
		int result = -1;
		for (LNTableCellRange range : ranges) {
			result = Math.max(result, range.getLastPosition().getRow());
		}
		return result;
	}

	/**
	 * @return the smallest selected column, or -1
	 */
	public int getFirstSelectedColumn() {
		int result = -1;
		for (LNTableCellRange range : ranges) {
			int column = range.getFirstPosition().getColumn();
			if (result < 0 || column < result) {
				result = column;
			}
		}
		return result;
	}

	@Override
	public List<LNTableCell> getSelectedCells() {
		List<LNTableCell> cells = new ArrayList<>();
		for (CellIterator it = cellIterator(); it.hasNext();) {
			cells.add(it.next());
		}
		return cells;
	}

	/**
	 * @return an iterator over all selected cells, range by range, row by row
	 */
	public CellIterator cellIterator() {
		return new CellIterator(this);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof LNTableSelection)) {
			return false;
		}
		LNTableSelection s = (LNTableSelection) o;
		return Arrays.equals(ranges, s.ranges) && java.util.Objects.equals(focusedCell, s.focusedCell);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(ranges);
	}

	/**
	 * Stands in for the framework type {@code com.calnolio.lisa.widgets.table.LNTableSelection.CellIterator}:
	 * walks the selected cells.
	 */
	public static class CellIterator {

		private final LNTableSelection selection;
		private int range;
		private int row;
		private int column;

		public CellIterator(LNTableSelection selection) {
			this.selection = selection;
			if (selection.ranges.length > 0) {
				row = selection.ranges[0].getFirstPosition().getRow();
				column = selection.ranges[0].getFirstPosition().getColumn();
			}
		}

		public boolean hasNext() {
			return range < selection.ranges.length;
		}

		public LNTableCell next() {
			if (!hasNext()) {
				throw new NoSuchElementException();
			}
			LNTableCellRange r = selection.ranges[range];
			LNTableCell cell = new LNTableCell(row, column);
			column++;
			if (column > r.getLastPosition().getColumn()) {
				column = r.getFirstPosition().getColumn();
				row++;
				if (row > r.getLastPosition().getRow()) {
					range++;
					if (range < selection.ranges.length) {
						row = selection.ranges[range].getFirstPosition().getRow();
						column = selection.ranges[range].getFirstPosition().getColumn();
					}
				}
			}
			return cell;
		}
	}
}
