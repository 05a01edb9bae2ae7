package com.calnolio.common.ide.action.list.simple;

import com.calnolio.common.ide.IDENode;

import java.util.List;

import ln.base_data.Data;

/**
 * Action to add an element to a list property.
 */
public class AddSimpleListRowAction extends SimpleListRowAction {

	private final Data data;
	private final int index;

	/**
	 * Constructor.
	 *
	 * @param node
	 *            Node this action belongs to.
	 * @param propertyName
	 *            Name of list property.
	 * @param data
	 *            Data to add.
	 * @param index
	 *            Index to add the data at.
	 */
	public AddSimpleListRowAction(IDENode node, String propertyName, Data data, int index) {
		super(node, propertyName);
		this.data = data;
		this.index = index;
		setDebugString(String.format("LIST_ADD on '%s'.'%s' at %s", node, propertyName, index));
	}

	@Override
	protected void executeOnLockedList(List<Data> list) {
		// The index may equal the list size to append. Undo assumes the row is still at that
		// index.
		list.add(index, data);
	}

	@Override
	protected void undoOnLockedList(List<Data> list) {
		list.remove(index);
	}
}
