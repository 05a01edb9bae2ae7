package com.calnolio.lisa.widgets.table;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ListSelectionModel;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.table.DefaultLNTableSelectionModel}.
 * <p>
 * The selection model of an {@link LNTable}: selected rows here, selected columns in the table's
 * column model; the selection is every selected row crossed with every selected column, as the table
 * shows it.
 */
public class DefaultLNTableSelectionModel extends LNTableSelectionModel {

	private static final long serialVersionUID = 1L;

	private final LNTable table;
	private LNTableSelection lastSelection = LNTableSelection.EMPTY;
	private boolean silent;

	public DefaultLNTableSelectionModel(LNTable table) {
		this.table = table;
	}

	/**
	 * @return the table this model selects in
	 */
	protected LNTable getTable() {
		return table;
	}

	@Override
	public LNTableSelection getSelection() {
		ListSelectionModel columns = table.getColumnModel().getSelectionModel();
		int[] rowRuns = runs(this);
		int[] columnRuns = runs(columns);
		List<LNTableCellRange> ranges = new ArrayList<>();
		for (int r = 0; r < rowRuns.length; r += 2) {
			for (int c = 0; c < columnRuns.length; c += 2) {
				ranges.add(new LNTableCellRange(new LNTableCell(rowRuns[r], columnRuns[c]), new LNTableCell(rowRuns[r + 1], columnRuns[c + 1])));
			}
		}
		if (ranges.isEmpty()) {
			return LNTableSelection.EMPTY;
		}
		int leadRow = getLeadSelectionIndex();
		int leadColumn = columns.getLeadSelectionIndex();
		LNTableCell focused = leadRow >= 0 && leadColumn >= 0 ? new LNTableCell(leadRow, leadColumn) : ranges.get(0).getFirstPosition();
		int anchorRow = getAnchorSelectionIndex();
		int anchorColumn = columns.getAnchorSelectionIndex();
		LNTableCell anchor = anchorRow >= 0 && anchorColumn >= 0 ? new LNTableCell(anchorRow, anchorColumn) : focused;
		return new LNTableSelection(ranges.toArray(new LNTableCellRange[0]), focused, focused, anchor);
	}

	private static int[] runs(ListSelectionModel model) {
		List<Integer> runs = new ArrayList<>();
		int min = model.getMinSelectionIndex();
		int max = model.getMaxSelectionIndex();
		if (min < 0) {
			return new int[0];
		}
		int start = -1;
		for (int i = min; i <= max + 1; i++) {
			boolean selected = i <= max && model.isSelectedIndex(i);
			if (selected && start < 0) {
				start = i;
			} else if (!selected && start >= 0) {
				runs.add(start);
				runs.add(i - 1);
				start = -1;
			}
		}
		return runs.stream().mapToInt(Integer::intValue).toArray();
	}

	@Override
	public void setSelection(LNTableSelection selection, boolean adjusting, boolean updateSelectedCell) {
		LNTableSelection old = getSelection();
		if (!fireSelectionWillChange(old, selection)) {
			return;
		}
		ListSelectionModel columns = table.getColumnModel().getSelectionModel();
		silent = true;
		try {
			setValueIsAdjusting(true);
			clearSelection();
			columns.clearSelection();
			for (int i = 0; i < selection.getRangeCount(); i++) {
				LNTableCellRange range = selection.getRangeAt(i);
				addSelectionInterval(range.getFirstPosition().getRow(), range.getLastPosition().getRow());
				columns.addSelectionInterval(range.getFirstPosition().getColumn(), range.getLastPosition().getColumn());
			}
			LNTableCell focused = selection.getFocusedCell();
			if (updateSelectedCell && focused != null && focused.getRow() >= 0 && focused.getColumn() >= 0) {
				if (selection.contains(focused)) {
					setLeadSelectionIndex(focused.getRow());
					columns.setLeadSelectionIndex(focused.getColumn());
				}
				if (focused.getRow() < table.getRowCount() && focused.getColumn() < table.getColumnCount()) {
					table.scrollRectToVisible(table.getCellRect(focused.getRow(), focused.getColumn(), true));
				}
			}
			setValueIsAdjusting(false);
		} finally {
			silent = false;
		}
		selectionMayHaveChanged(adjusting);
	}

	/**
	 * Tells the listeners if the selection differs from the one they were last told about.
	 */
	void selectionMayHaveChanged(boolean adjusting) {
		if (silent) {
			return;
		}
		LNTableSelection now = getSelection();
		if (!now.equals(lastSelection)) {
			LNTableSelection old = lastSelection;
			lastSelection = now;
			fireSelectionChanged(old, now, adjusting);
		}
	}

	@Override
	protected void fireValueChanged(int firstIndex, int lastIndex, boolean isAdjusting) {
		super.fireValueChanged(firstIndex, lastIndex, isAdjusting);
		selectionMayHaveChanged(isAdjusting);
	}
}
