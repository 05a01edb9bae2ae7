package com.calnolio.lisa.widgets.treetable;

import com.calnolio.lisa.useraction.UserActionList;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.treetable.LNTreeTableControlModel}.
 * <p>
 * How a tree table reacts to the user: the popup menu of a cell, which cells react to a single click,
 * and what an interaction does.
 */
public interface LNTreeTableControlModel {

	/**
	 * @return the actions of the popup menu for the interacted cell
	 */
	UserActionList getUserActionList(LNTreeTableContext context);

	boolean isSingleClickInteractable(LNTreeTableCell cell);

	void userInteracted(LNTreeTableUserInteractionEvent event);
}
