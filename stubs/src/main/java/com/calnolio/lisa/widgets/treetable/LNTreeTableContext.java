package com.calnolio.lisa.widgets.treetable;

import com.calnolio.lisa.ui.UIContext;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.treetable.LNTreeTableContext}: the tree
 * table and the cell a user interaction is about.
 */
public class LNTreeTableContext {

	private final LNTreeTable treeTable;
	private final LNTreeTableCell interactedCell;

	public LNTreeTableContext(LNTreeTable treeTable, LNTreeTableCell interactedCell) {
		this.treeTable = treeTable;
		this.interactedCell = interactedCell;
	}

	public LNTreeTable getTreeTable() {
		return treeTable;
	}

	public LNTreeTableCell getInteractedCell() {
		return interactedCell;
	}

	public LNTreeTableSelection getSelection() {
		return treeTable.getSelectionModel().getSelection();
	}

	/**
	 * @return the UI context of the window the tree table lies in, or null
	 */
	public UIContext getUIContext() {
		return treeTable.getUIContext();
	}

	public boolean isUsable() {
		return treeTable.isUsable();
	}
}
