package com.calnolio.common.ide.action.list.simple;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.AbstractIDEAction;
import com.calnolio.common.ide.nodes.IDENodeEditController;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;

import calnolio.api.dashboard.data.DashboardDataKey;

/**
 * Base class for Simple list property actions.
 */
abstract class SimpleListRowAction extends AbstractIDEAction {

	private final DashboardDataKey nodeKey;
	private final String propertyName;

	/**
	 * Only the key is kept, and the node is looked up again on each run.
	 */
	protected SimpleListRowAction(IDENode node, String propertyName) {
		this.nodeKey = node.createDashboardDataKey();
		this.propertyName = propertyName;
	}

	@Override
	public void execute(IDEContext context) {
		IDENode node = findIDENode(context, nodeKey);
		assert node != null;
		// The lock wraps the read, change and write together. The finally block releases it even
		// when an index is out of range.
		node.obtainLock(context);

		try {
			List<Data> list = getList(context, node);
			executeOnLockedList(list);
			setList(context, node, list);
		} finally {
			node.releaseLock();
		}
	}

	@Override
	public void undo(IDEContext context) {
		IDENode node = findIDENode(context, nodeKey);
		assert node != null;
		node.obtainLock(context);

		try {
			List<Data> list = getList(context, node);
			undoOnLockedList(list);
			setList(context, node, list);
		} finally {
			node.releaseLock();
		}
	}

	/** Gets the list to modify. */
	protected List<Data> getList(IDEContext context, IDENode node) {
		// A mutable copy is returned, so subclasses can change it freely. Nothing reaches the node
		// until setList is called.
		return new ArrayList<>((List<Data>) IDENodeEditController.getPropertyChangeOperation(propertyName).getValue(context, node));
	}

	/** Sets the list. Also adds the node to the list of nodes to validate. */
	protected void setList(IDEContext context, IDENode node, List<Data> list) {
		IDENodeEditController.getPropertyChangeOperation(propertyName).setValue(context, node, list);
		// Every list write, in both execute and undo, schedules validation of the node.
		context.getNodeManager().scheduleValidation(node);
	}

	/** Hook to execute the action logic on a locked list */
	protected abstract void executeOnLockedList(List<Data> list);

	/** Hook to undo the action logic on a locked list */
	protected abstract void undoOnLockedList(List<Data> list);
}
