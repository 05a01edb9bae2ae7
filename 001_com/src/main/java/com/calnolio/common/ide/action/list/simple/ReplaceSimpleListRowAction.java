package com.calnolio.common.ide.action.list.simple;

import com.calnolio.common.ide.IDENode;

import java.util.List;

import ln.base_data.Data;

/**
 * Replaces data at specific index in a list property with a new one.
 */
public class ReplaceSimpleListRowAction extends SimpleListRowAction {

	private final int index;
	private final Data data;

	private Data originalData;

	/**
	 * Constructor.
	 *
	 * @param node
	 *            Node this action belongs to.
	 * @param propertyName
	 *            Name of list property.
	 * @param index
	 *            Index of data to be overwritten.
	 * @param data
	 *            New data state.
	 */
	public ReplaceSimpleListRowAction(IDENode node, String propertyName, int index, Data data) {
		super(node, propertyName);
		this.index = index;
		this.data = data;
		setDebugString(String.format("LIST_REPLACE on '%s'.'%s' at %s", node, propertyName, index));
	}

	@Override
	protected void executeOnLockedList(List<Data> list) {
		Data remove = list.remove(index);

		// Only the first execution records the original, so a redo does not overwrite it with the
		// data this action inserted.
		if (originalData == null) {
			originalData = remove;
		}

		list.add(index, data);
	}

	@Override
	protected void undoOnLockedList(List<Data> list) {
		list.remove(index);
		list.add(index, originalData);
	}
}
