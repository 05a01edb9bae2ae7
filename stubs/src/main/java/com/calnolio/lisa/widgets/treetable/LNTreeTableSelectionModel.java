package com.calnolio.lisa.widgets.treetable;

import com.calnolio.lisa.widgets.table.LNTableCell;
import com.calnolio.lisa.widgets.table.LNTableCellRange;
import com.calnolio.lisa.widgets.table.LNTableSelection;
import com.calnolio.lisa.widgets.table.LNTableSelectionEvent;
import com.calnolio.lisa.widgets.table.LNTableSelectionListener;
import com.calnolio.lisa.widgets.table.LNTableSelectionModel;
import com.calnolio.lisa.widgets.table.SelectionVetoException;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreePath;

/**
 * The selection of an {@link LNTreeTable}, in tree paths: it translates between the rows of the tree
 * table's inner table and the paths of their nodes. Selecting a path that is hidden in a collapsed node
 * expands its parents first.
 */
public class LNTreeTableSelectionModel {

	private final LNTreeTable treeTable;
	private final List<LNTreeTableSelectionListener> listeners = new ArrayList<>();
	/** The selection before the tree table's rows are read again; while set, changes are not handed on. */
	private LNTreeTableSelection held;

	LNTreeTableSelectionModel(LNTreeTable treeTable) {
		this.treeTable = treeTable;
		tableModel().addSelectionListener(new LNTableSelectionListener() {
			@Override
			public void selectionWillChange(LNTableSelectionEvent event) throws SelectionVetoException {
				if (held != null) {
					return;
				}
				LNTreeTableSelectionEvent e = new LNTreeTableSelectionEvent(LNTreeTableSelectionModel.this, toTree(event.getOldSelection()),
						toTree(event.getNewSelection()));
				for (LNTreeTableSelectionListener listener : new ArrayList<>(listeners)) {
					listener.selectionWillChange(e);
				}
			}

			@Override
			public void selectionChanged(LNTableSelectionEvent event) {
				if (held == null) {
					fireChanged(toTree(event.getOldSelection()), toTree(event.getNewSelection()));
				}
			}
		});
	}

	private void fireChanged(LNTreeTableSelection oldSelection, LNTreeTableSelection newSelection) {
		LNTreeTableSelectionEvent e = new LNTreeTableSelectionEvent(this, oldSelection, newSelection);
		for (LNTreeTableSelectionListener listener : new ArrayList<>(listeners)) {
			listener.selectionChanged(e);
		}
	}

	/** While the rows are read again, the selection is taken away and put back; the listeners hear only the net change. */
	void holdDuringReset(LNTreeTableSelection before, Runnable reset) {
		held = before;
		try {
			reset.run();
		} finally {
			held = null;
		}
		LNTreeTableSelection after = getSelection();
		if (!after.equals(before)) {
			fireChanged(before, after);
		}
	}

	private LNTableSelectionModel tableModel() {
		return treeTable.table().getSelectionModel();
	}

	/**
	 * @return the current selection
	 */
	public LNTreeTableSelection getSelection() {
		return toTree(tableModel().getSelection());
	}

	/**
	 * Selects the given cells instead of the ones selected so far (after asking the listeners).
	 *
	 * @param adjusting as in {@link LNTableSelectionModel#setSelection(LNTableSelection, boolean, boolean)}
	 * @param updateFocus whether the focus moves to the selection's focused cell (and it is scrolled to)
	 */
	public void setSelection(LNTreeTableSelection selection, boolean adjusting, boolean updateFocus) {
		for (int i = 0; i < selection.getRangeCount(); i++) {
			treeTable.makeVisible(selection.getRangeAt(i).getTreePath());
		}
		tableModel().setSelection(toTable(selection), adjusting, updateFocus);
	}

	public void clearSelection() {
		clearSelection(false);
	}

	/**
	 * Clears the selection, after asking the listeners.
	 *
	 * @param adjusting as in {@link LNTableSelectionModel#clearSelection(boolean)}
	 */
	public void clearSelection(boolean adjusting) {
		tableModel().clearSelection(adjusting);
	}

	/**
	 * @param policy as in {@link LNTableSelectionModel#setSelectionPolicy(int)}
	 */
	public void setSelectionPolicy(int policy) {
		tableModel().setSelectionPolicy(policy);
	}

	public void addSelectionListener(LNTreeTableSelectionListener listener) {
		listeners.add(listener);
	}

	public void removeSelectionListener(LNTreeTableSelectionListener listener) {
		listeners.remove(listener);
	}

	LNTreeTableSelection toTree(LNTableSelection selection) {
		if (selection == null || selection.getRangeCount() == 0) {
			return LNTreeTableSelection.EMPTY;
		}
		List<TreePathRange> ranges = new ArrayList<>();
		for (int i = 0; i < selection.getRangeCount(); i++) {
			LNTableCellRange range = selection.getRangeAt(i);
			for (int row = range.getFirstPosition().getRow(); row <= range.getLastPosition().getRow(); row++) {
				TreePath path = treeTable.getPathForRow(row);
				if (path != null) {
					ranges.add(new TreePathRange(path, new TreePathRange.ColumnRange(range.getFirstPosition().getColumn(), range.getLastPosition().getColumn())));
				}
			}
		}
		if (ranges.isEmpty()) {
			return LNTreeTableSelection.EMPTY;
		}
		return new LNTreeTableSelection(ranges.toArray(new TreePathRange[0]), toTree(selection.getFocusedCell()),
				toTree(selection.getVirtualKeyboardTraverseCell()), toTree(selection.getVirtualKeyboardSelectCell()));
	}

	private LNTreeTableCell toTree(LNTableCell cell) {
		if (cell == null) {
			return null;
		}
		TreePath path = treeTable.getPathForRow(cell.getRow());
		return path == null ? null : new LNTreeTableCell(path, cell.getColumn());
	}

	private LNTableSelection toTable(LNTreeTableSelection selection) {
		List<LNTableCellRange> ranges = new ArrayList<>();
		for (int i = 0; i < selection.getRangeCount(); i++) {
			TreePathRange range = selection.getRangeAt(i);
			int row = treeTable.getRowForPath(range.getTreePath());
			if (row >= 0) {
				ranges.add(new LNTableCellRange(new LNTableCell(row, range.getColumnRange().getStartColumn()),
						new LNTableCell(row, range.getColumnRange().getEndColumn())));
			}
		}
		if (ranges.isEmpty()) {
			return LNTableSelection.EMPTY;
		}
		LNTableCell focused = toTable(selection.getFocusedCell());
		if (focused == null) {
			focused = ranges.get(0).getFirstPosition();
		}
		LNTableCell traverse = toTable(selection.getVirtualKeyboardTraverseCell());
		LNTableCell select = toTable(selection.getVirtualKeyboardSelectCell());
		return new LNTableSelection(ranges.toArray(new LNTableCellRange[0]), focused, traverse == null ? focused : traverse,
				select == null ? focused : select);
	}

	private LNTableCell toTable(LNTreeTableCell cell) {
		if (cell == null) {
			return null;
		}
		int row = treeTable.getRowForPath(cell.getTreePath());
		return row < 0 ? null : new LNTableCell(row, cell.getColumn());
	}
}
