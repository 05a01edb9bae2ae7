package com.calnolio.lisa.widgets.table;

import java.util.EventObject;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.table.LNTableSelectionEvent}: a
 * table selection changes (or is about to) from the old to the new one.
 */
public class LNTableSelectionEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final LNTableSelection oldSelection;
	private final LNTableSelection newSelection;
	private final boolean adjusting;

	/**
	 * @param adjusting whether more changes follow (e.g. while the mouse is dragged)
	 */
	public LNTableSelectionEvent(Object source, LNTableSelection oldSelection, LNTableSelection newSelection, boolean adjusting) {
		super(source);
		this.oldSelection = oldSelection;
		this.newSelection = newSelection;
		this.adjusting = adjusting;
	}

	public LNTableSelection getOldSelection() {
		return oldSelection;
	}

	public LNTableSelection getNewSelection() {
		return newSelection;
	}

	public boolean isAdjusting() {
		return adjusting;
	}
}
