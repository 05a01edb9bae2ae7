package com.calnolio.common.ide.action.list.simple;

import com.calnolio.common.ide.IDENode;

import java.util.List;

import ln.base_data.Data;

/**
 * Action to move an element in a list property.
 */
public class MoveSimpleListRowAction extends SimpleListRowAction {

	private final int index;
	private final int offset;

	/**
	 * Constructor.
	 *
	 * @param node
	 *            Node this action belongs to.
	 * @param propertyName
	 *            Name of list property.
	 * @param index
	 *            Index of data that should be moved.
	 * @param offset
	 *            Amount of rows to move. Negative numbers move up, positive down.
	 */
	public MoveSimpleListRowAction(IDENode node, String propertyName, int index, int offset) {
		super(node, propertyName);
		this.index = index;
		this.offset = offset;
		setDebugString(String.format("LIST_MOVE on '%s'.'%s' at %s", node, propertyName, index));
	}

	@Override
	protected void executeOnLockedList(List<Data> list) {
		// The offset applies to the list after removal. Example: index 0, offset 1 on [a,b,c]
		// gives [b,a,c].
		Data data = list.remove(index);
		list.add(index + offset, data);
	}

	@Override
	protected void undoOnLockedList(List<Data> list) {
		// Undo reverses execute exactly, provided no other change was made to the list in between.
		Data data = list.remove(index + offset);
		list.add(index, data);
	}
}
