/*
 * Menu action that deletes one or more nodes. It copies the given list, disables itself when any
 * node has no parent or refuses deletion, and on execution produces a DeleteNodesAction over the
 * copy.
 */
package com.calnolio.common.ide.useractions;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.DeleteNodesAction;
import com.calnolio.common.ide.action.IDEAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.lisa.widgets.LNKeyStroke;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

public class DeleteNodeUserAction extends IDEActionUserAction {

	private final List<AbstractIDENode> nodes;

	public DeleteNodeUserAction(IDEContext context, AbstractIDENode node) {
		this(context, Arrays.asList(node));
	}

	public DeleteNodeUserAction(IDEContext context, List<AbstractIDENode> nodes) {
		// Exactly one node gives the singular label; zero or several give the plural one.
		super(context, UIText.iif(nodes.size() == 1).thenDE("Löschen").otherwise("Elemente löschen").build(),
				Symbol.DELETE_16);
		// Copied so later changes to the caller's list don't alter what gets deleted.
		this.nodes = new ArrayList<>(nodes);
		setAccelerator(LNKeyStroke.DELETE_SELECTION);
		// Decided once at construction, from the nodes' state at that time.
		this.setEnabled(!hasUndeletableNode());
	}

	@Override
	protected IDEAction createIDEAction() {
		return new DeleteNodesAction(this.nodes);
	}

	private boolean hasUndeletableNode() {
		// A single parentless or undeletable node disables the action for the whole list.
		return this.nodes.stream().anyMatch(node -> node.getParent() == null || !node.isDeleteActionEnabled());
	}
}
