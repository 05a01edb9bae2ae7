package com.calnolio.lisa.widgets.table;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.table.LNTableSelectionModel}.
 * <p>
 * The selection of an {@link LNTable}: it is the table's row selection model and, with the column
 * selection of the table's column model, makes up the {@link LNTableSelection}. Listeners are asked
 * before a change (and may veto it) and told after.
 */
public abstract class LNTableSelectionModel extends DefaultListSelectionModel {

	private static final long serialVersionUID = 1L;

	/** Selection policy: nothing can be selected. */
	public static final int POLICY_NONE = 0;
	/** Selection policy: one cell. */
	public static final int POLICY_SINGLE = 1;
	/** Selection policy: one range of cells. */
	public static final int POLICY_SINGLE_RANGE = 2;
	/** Selection policy: several ranges of cells. */
	public static final int POLICY_MULTIPLE_RANGES = 3;

	private final List<LNTableSelectionListener> listeners = new ArrayList<>();
	private int selectionPolicy = POLICY_MULTIPLE_RANGES;

	/**
	 * @return the current selection
	 */
	public abstract LNTableSelection getSelection();

	/**
	 * Selects the given cells instead of the ones selected so far, after asking the listeners.
	 *
	 * @param selection the new selection
	 * @param adjusting whether more changes follow (told to the listeners with the change)
	 * @param updateSelectedCell whether the focused cell moves to the new selection's focused cell
	 */
	public abstract void setSelection(LNTableSelection selection, boolean adjusting, boolean updateSelectedCell);

	/**
	 * Clears the selection, after asking the listeners.
	 */
	public void clearSelection(boolean adjusting) {
		setSelection(LNTableSelection.EMPTY, adjusting, true);
	}

	public void addSelectionListener(LNTableSelectionListener listener) {
		listeners.add(listener);
	}

	public void removeSelectionListener(LNTableSelectionListener listener) {
		listeners.remove(listener);
	}

	/**
	 * @param policy {@link #POLICY_NONE}, {@link #POLICY_SINGLE}, {@link #POLICY_SINGLE_RANGE} or
	 *            {@link #POLICY_MULTIPLE_RANGES}
	 */
	public void setSelectionPolicy(int policy) {
		this.selectionPolicy = policy;
		setSelectionMode(toSelectionMode(policy));
	}

	/**
	 * @return the {@link ListSelectionModel} selection mode of the selection policy
	 */
	public static int toSelectionMode(int policy) {
		switch (policy) {
			case POLICY_NONE:
			case POLICY_SINGLE:
				return ListSelectionModel.SINGLE_SELECTION;
			case POLICY_SINGLE_RANGE:
				return ListSelectionModel.SINGLE_INTERVAL_SELECTION;
			default:
				return ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
		}
	}

	public int getSelectionPolicy() {
		return selectionPolicy;
	}

	/**
	 * Asks the listeners whether the selection may change.
	 *
	 * @return false if a listener vetoed
	 */
	protected boolean fireSelectionWillChange(LNTableSelection oldSelection, LNTableSelection newSelection) {
		LNTableSelectionEvent event = new LNTableSelectionEvent(this, oldSelection, newSelection, false);
		for (LNTableSelectionListener listener : new ArrayList<>(listeners)) {
			try {
				listener.selectionWillChange(event);
			} catch (SelectionVetoException e) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Tells the listeners that the selection changed.
	 */
	protected void fireSelectionChanged(LNTableSelection oldSelection, LNTableSelection newSelection, boolean adjusting) {
		LNTableSelectionEvent event = new LNTableSelectionEvent(this, oldSelection, newSelection, adjusting);
		for (LNTableSelectionListener listener : new ArrayList<>(listeners)) {
			listener.selectionChanged(event);
		}
	}
}
