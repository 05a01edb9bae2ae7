package com.calnolio.lisa.datawrapper.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import ln.base_data.modeling.table.ListBasedTable;
import ln.base_data.modeling.table.RowIterator;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.datawrapper.data.MutableInputListBasedTable}.
 * <p>
 * A table held as a list of changeable rows that share one {@link DataRowMetaData}. It is a {@link List} of its rows
 * but no {@link java.util.AbstractList}: the IDE's undoable property changes copy plain (abstract) lists, and keep a
 * table as it is.
 */
public class MutableInputListBasedTable implements List<MutableInputDataRow>, ListBasedTable<MutableInputDataRow>, Serializable {
	private static final long serialVersionUID = 1L;

	private final ArrayList<MutableInputDataRow> rows = new ArrayList<>();
	private DataRowMetaData metaData;

	public MutableInputListBasedTable(DataRowMetaData metaData) {
		this.metaData = metaData;
	}

	public DataRowMetaData getMetaData() {
		return metaData;
	}

	/** Sets new columns; the rows keep theirs until they are rebuilt. */
	public void setMetaData(DataRowMetaData metaData) {
		this.metaData = metaData;
	}

	@Override
	public DataRowMetaData getTableDefinition() {
		return metaData;
	}

	/** @return the rows themselves */
	@Override
	public List<MutableInputDataRow> getRowList() {
		return rows;
	}

	@Override
	public RowIterator<MutableInputDataRow> iterator() {
		Iterator<MutableInputDataRow> it = rows.iterator();
		return new RowIterator<MutableInputDataRow>() {
			@Override
			public boolean hasNext() {
				return it.hasNext();
			}

			@Override
			public MutableInputDataRow next() {
				return it.next();
			}

			@Override
			public void remove() {
				it.remove();
			}
		};
	}

	@Override
	public int size() {
		return rows.size();
	}

	@Override
	public boolean isEmpty() {
		return rows.isEmpty();
	}

	@Override
	public boolean contains(Object o) {
		return rows.contains(o);
	}

	@Override
	public Object[] toArray() {
		return rows.toArray();
	}

	@Override
	public <T> T[] toArray(T[] a) {
		return rows.toArray(a);
	}

	@Override
	public boolean add(MutableInputDataRow row) {
		return rows.add(row);
	}

	@Override
	public boolean remove(Object o) {
		return rows.remove(o);
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		return rows.containsAll(c);
	}

	@Override
	public boolean addAll(Collection<? extends MutableInputDataRow> c) {
		return rows.addAll(c);
	}

	@Override
	public boolean addAll(int index, Collection<? extends MutableInputDataRow> c) {
		return rows.addAll(index, c);
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		return rows.removeAll(c);
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		return rows.retainAll(c);
	}

	@Override
	public void clear() {
		rows.clear();
	}

	@Override
	public MutableInputDataRow get(int index) {
		return rows.get(index);
	}

	@Override
	public MutableInputDataRow set(int index, MutableInputDataRow row) {
		return rows.set(index, row);
	}

	@Override
	public void add(int index, MutableInputDataRow row) {
		rows.add(index, row);
	}

	@Override
	public MutableInputDataRow remove(int index) {
		return rows.remove(index);
	}

	@Override
	public int indexOf(Object o) {
		return rows.indexOf(o);
	}

	@Override
	public int lastIndexOf(Object o) {
		return rows.lastIndexOf(o);
	}

	@Override
	public ListIterator<MutableInputDataRow> listIterator() {
		return rows.listIterator();
	}

	@Override
	public ListIterator<MutableInputDataRow> listIterator(int index) {
		return rows.listIterator(index);
	}

	@Override
	public List<MutableInputDataRow> subList(int fromIndex, int toIndex) {
		return rows.subList(fromIndex, toIndex);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof MutableInputListBasedTable && rows.equals(((MutableInputListBasedTable) obj).rows)
				&& metaData.equals(((MutableInputListBasedTable) obj).metaData);
	}

	@Override
	public int hashCode() {
		return rows.hashCode();
	}

	@Override
	public String toString() {
		return rows.toString();
	}
}
