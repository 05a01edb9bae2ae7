package com.calnolio.lisa.widgets.table;

/**
 * How an {@link LNTable} reacts to the user beyond selecting and editing: which cells react to a single
 * click, and what a click, double click or key does.
 */
public interface LNTableControlModel {

	/**
	 * @return whether a single click on the cell counts as an interaction (as a double click does elsewhere)
	 */
	boolean isSingleClickInteractable(int row, int column);

	/**
	 * The user interacted with the table; see the types in {@link LNTableUserInteractionEvent}.
	 */
	void userInteracted(LNTableUserInteractionEvent event);
}
