package com.calnolio.common.ide.action.list.complex;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.ComplexProperty;

import java.util.List;

/**
 * Removes a specific row from a list property.
 * 
 * @param <T>
 *            Type of value used in this list property.
 */
public class RemoveComplexListRowAction<T> extends AbstractComplexListRowAction<T> {

	public RemoveComplexListRowAction(IDENode node, String propertyName, int index) {
		super(node, propertyName);
		setIndex(index);
		setDebugString(String.format("LIST_REMOVE on '%s'.'%s' at %s", node, propertyName, index));
	}

	public RemoveComplexListRowAction(IDENode node, String propertyName, ComplexProperty<T> row) {
		super(node, propertyName);
		persistentInformation.extractRowObjectInformation(row);
		setDebugString(String.format("LIST_REMOVE on '%s'.'%s' of %s", node, propertyName, row));
	}

	@Override
	protected void executeWithLockedNode(IDEContext context) {
		List<ComplexProperty<T>> list = getList(context);
		int index = getIndex();

		// Once row information has been captured, or the action was built from a row with no
		// index, later runs (redo) work from the stored row rather than from the original row
		// object.
		if (persistentInformation.hasRowObjectInformation() || index == -1) {
			if (index != -1) {
				removedElementHook(list.remove(index)); // Hook to inject further functionality
			} else {
				// With no index, we are dealing with a row object
				index = calculateIndex(list);
				// persist this information
				setIndex(index);
				// Hook to inject further functionality
				removedElementHook(list.remove(index));
			}
		} else {
			ComplexProperty<T> row = list.remove(index);
			removedElementHook(row); // Hook to inject further functionality
			// Also persist the representation so that any modifications made to this row
			// can be restored after undo.
			persistentInformation.extractRowObjectInformation(row);
		}

		setList(context, list);
	}

	@Override
	protected void undoWithLockedNode(IDEContext context) {
		List<ComplexProperty<T>> list = getList(context);
		// Undo builds a new row from the stored information instead of reusing the removed
		// instance.
		list.add(getIndex(), persistentInformation.createRowObject(context));
		setList(context, list);
	}

	/**
	 * A hook that is called with the row after it has been removed from the list.
	 * To be implemented by subclasses if additional behavior is needed.
	 */
	protected void removedElementHook(ComplexProperty<T> element) {
		// Default implementation does nothing
	}
}
