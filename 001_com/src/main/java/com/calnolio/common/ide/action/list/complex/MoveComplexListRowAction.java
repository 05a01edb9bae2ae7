package com.calnolio.common.ide.action.list.complex;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.AbstractIDEAction;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeEditController;

import java.util.ArrayList;
import java.util.List;

import calnolio.api.dashboard.data.DashboardDataKey;

/**
 * Action to move a row in a list property.
 */
public class MoveComplexListRowAction extends AbstractIDEAction {

	/**
	 * The node is stored as a key and looked up on every execute and undo, so the action keeps
	 * working after the node instance is replaced.
	 */
	private final DashboardDataKey nodeKey;
	private final String propertyName;
	private final int index;
	private final int offset;

	/**
	 * Constructor.
	 *
	 * @param node
	 *            Node to change.
	 * @param propertyName
	 *            Name of property to change.
	 * @param index
	 *            Index of row to move.
	 * @param offset
	 *            Offset to move the row.
	 */
	public MoveComplexListRowAction(IDENode node, String propertyName, int index, int offset) {
		setDebugString(String.format("LIST_MOVE on '%s'.'%s' at %s", node, propertyName, index));
		this.nodeKey = node.createDashboardDataKey();
		this.propertyName = propertyName;
		this.index = index;
		this.offset = offset;
	}

	@Override
	public void execute(IDEContext context) {
		AbstractIDENode node = findIDENode(context, nodeKey);
		assert node != null;
		node.obtainLock(context);

		try {
			List<ComplexProperty> list = getList(context);
			// The target index counts positions after removal. Example: index 1, offset 2 on
			// [a,b,c,d] gives [a,c,d,b]. The target must lie in 0..size-1.
			ComplexProperty row = list.remove(index);
			// Adding at index + offset throws IndexOutOfBoundsException if that position is
			// outside the shortened list.
			list.add(index + offset, row);
			setList(context, list);
		} finally {
			node.releaseLock();
		}
	}

	@Override
	public void undo(IDEContext context) {
		AbstractIDENode node = findIDENode(context, nodeKey);
		assert node != null;
		node.obtainLock(context);

		try {
			List<ComplexProperty> list = getList(context);
			// Undo runs the same steps in reverse: the row is taken from index + offset and put
			// back at index, which restores the original order.
			ComplexProperty row = list.remove(index + offset);
			list.add(index, row);
			setList(context, list);
		} finally {
			node.releaseLock();
		}
	}

	/** Gets the list to operate on. */
	private List<ComplexProperty> getList(IDEContext context) {
		AbstractIDENode node = findIDENode(context, nodeKey);
		// A copy is returned so the property value is only changed through setList. The unchecked
		// cast requires the property to hold ComplexProperty rows.
		return new ArrayList<>((List<ComplexProperty>) IDENodeEditController.getPropertyChangeOperation(propertyName).getValue(context, node));
	}

	/** Sets the list with the new values. */
	private void setList(IDEContext context, List<ComplexProperty> list) {
		AbstractIDENode node = findIDENode(context, nodeKey);
		IDENodeEditController.getPropertyChangeOperation(propertyName).setValue(context, node, list);
		// Every write schedules the node for validation.
		context.getNodeManager().scheduleValidation(node);
	}
}
