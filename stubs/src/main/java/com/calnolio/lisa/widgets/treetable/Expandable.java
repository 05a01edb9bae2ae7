package com.calnolio.lisa.widgets.treetable;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.treetable.Expandable}: a tree view whose
 * nodes an {@link LNTreeTableExpansionController} expands and collapses.
 */
public interface Expandable {

	/**
	 * Walks the tree from the root and expands or collapses each node as the controller says.
	 */
	void expandPathes(LNTreeTableExpansionController controller);
}
