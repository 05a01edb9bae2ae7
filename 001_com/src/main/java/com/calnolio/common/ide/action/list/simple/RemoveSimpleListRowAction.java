package com.calnolio.common.ide.action.list.simple;

import com.calnolio.common.ide.IDENode;

import java.util.List;

import ln.base_data.Data;

/**
 * Removes a specific row from a list property. When removing by data, the first
 * equal row is removed.
 */
public class RemoveSimpleListRowAction extends SimpleListRowAction {

	private static final int NO_INDEX = -1;

	private int index = NO_INDEX;
	private Data data;

	public RemoveSimpleListRowAction(IDENode node, String propertyName, int index) {
		super(node, propertyName);
		this.index = index;
		setDebugString(String.format("LIST_REMOVE on '%s'.'%s' at %s", node, propertyName, index));
	}

	public RemoveSimpleListRowAction(IDENode node, String propertyName, Data data) {
		super(node, propertyName);
		this.data = data;
		setDebugString(String.format("LIST_REMOVE on '%s'.'%s' of %s", node, propertyName, data));
	}

	@Override
	protected void executeOnLockedList(List<Data> list) {
		// On the first index-based run the removed row is saved for undo. After that, the saved
		// data makes later runs take the plain index branch.
		if (data == null && index != NO_INDEX) {
			// Keep the removed row for undo
			data = list.remove(index);
		} else if (index != NO_INDEX) {
			list.remove(index);
		} else {
			// For data-based removal, the index is found once. After that the index is set, so
			// redo goes through the index branch.
			locateIndex(list);
			list.remove(index);
		}
	}

	@Override
	protected void undoOnLockedList(List<Data> list) {
		list.add(index, data);
	}

	private void locateIndex(List<Data> list) {
		// Get the index of the row object to remove by walking through all elements and
		// checking equality of representations.
		for (int i = 0; i < list.size(); i++) {
			Data row = list.get(i);

			// Only the first equal row is matched. Later duplicates are left in place.
			if (row.equals(data)) {
				index = i;
				break;
			}
		}

		// If no row equal to the data exists, the action fails instead of doing nothing.
		if (index == NO_INDEX) {
			throw new IllegalStateException("ListRowObject with representation " + data + " was not found in list.");
		}
	}
}
