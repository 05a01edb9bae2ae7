package com.calnolio.lisa.datawrapper.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ln.base_data.modeling.table.ListBasedTable;
import ln.base_data.modeling.table.RowIterator;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.datawrapper.data.MutableInputListBasedTable}.
 * <p>
 * A table held as a list of changeable rows that share one {@link DataRowMetaData}.
 */
public class MutableInputListBasedTable implements ListBasedTable<MutableInputDataRow>, java.io.Serializable {
	private final ArrayList<MutableInputDataRow> rows = new ArrayList<>();
	private static final long serialVersionUID = 1L;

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

	public int size() {
		return rows.size();
	}

	public boolean isEmpty() {
		return rows.isEmpty();
	}

	public MutableInputDataRow get(int index) {
		return rows.get(index);
	}

	public MutableInputDataRow set(int index, MutableInputDataRow row) {
		return rows.set(index, row);
	}

	public boolean add(MutableInputDataRow row) {
		return rows.add(row);
	}

	public void add(int index, MutableInputDataRow row) {
		rows.add(index, row);
	}

	public MutableInputDataRow remove(int index) {
		return rows.remove(index);
	}

	public void clear() {
		rows.clear();
	}

	@Override
	public RowIterator<MutableInputDataRow> iterator() {
		Iterator<MutableInputDataRow> rows = this.rows.iterator();
		return new RowIterator<MutableInputDataRow>() {
			@Override
			public boolean hasNext() {
				return rows.hasNext();
			}

			@Override
			public MutableInputDataRow next() {
				return rows.next();
			}

			@Override
			public void remove() {
				rows.remove();
			}
		};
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
}
