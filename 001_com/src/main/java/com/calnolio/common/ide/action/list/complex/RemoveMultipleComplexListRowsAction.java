package com.calnolio.common.ide.action.list.complex;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.ComplexProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ln.base_util.IteratorUtil;

public class RemoveMultipleComplexListRowsAction<T> extends AbstractComplexListRowAction<T> {

	/**
	 * Kept in descending order so that each removal leaves the lower indexes still pointing at
	 * their rows. Example: removing 1 and 3 from [a,b,c,d] removes d, then b, giving [a,c].
	 */
	private final List<Integer> indexes;
	/**
	 * The map key is the original index. If an index is given twice, it is kept only once, so
	 * each entry has its own information object.
	 */
	private final Map<Integer, PersistentRowObjectInformation> rowInfos = new LinkedHashMap<>();

	public RemoveMultipleComplexListRowsAction(IDENode node, String propertyName, Integer index, Integer... moreIndexes) {
		super(node, propertyName);
		this.indexes = new ArrayList<>();
		indexes.add(index);
		rowInfos.put(index, new PersistentRowObjectInformation());

		StringBuilder sb = new StringBuilder(String.format("LIST_REMOVE on '%s'.'%s' at %s", node, propertyName, index));

		for (int i : moreIndexes) {
			if (rowInfos.containsKey(i)) {
				continue;
			}
			indexes.add(i);
			rowInfos.put(i, new PersistentRowObjectInformation());
			sb.append(", " + i);
		}

		// Reverse sort the indices to remove rows from the back while iterating over
		// them
		Collections.sort(indexes, Comparator.reverseOrder());

		setDebugString(sb.toString());
	}

	@Override
	protected void executeWithLockedNode(IDEContext context) {
		List<ComplexProperty<T>> list = getList(context);

		indexes.iterator().forEachRemaining(i -> removeRowAt(list, i));

		setList(context, list);
	}

	@Override
	protected void undoWithLockedNode(IDEContext context) {
		List<ComplexProperty<T>> list = getList(context);
		IteratorUtil.ReverseIterator<Integer> ri = new IteratorUtil.ReverseIterator<>(indexes);
		// Undo inserts in ascending order, the reverse of removal, so each row goes back to its
		// original position.
		ri.forEachRemaining(x -> {
			if (x != -1) {
				list.add(x, rowInfos.get(x).createRowObject(context));
			}
		});
		setList(context, list);
	}

	private void removeRowAt(List<ComplexProperty<T>> list, int index) {
		// An index of -1 is skipped quietly.
		if (index == -1) {
			return;
		}

		// Only use index if no row object information has been retrieved yet.
		if (!rowInfos.get(index).hasRowObjectInformation()) {
			ComplexProperty<T> row = list.remove(index);
			// Retrieve row object information
			rowInfos.get(index).extractRowObjectInformation(row);
		} else {
			// Row information is retrieved. Use to remove the rows from the back
			list.remove(index);
		}
	}
}
