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
public class MutableInputListBasedTable extends ArrayList<MutableInputDataRow>
		implements ListBasedTable<MutableInputDataRow> {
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
		return this;
	}

	@Override
	public RowIterator<MutableInputDataRow> iterator() {
		Iterator<MutableInputDataRow> rows = super.iterator();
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
		return super.equals(obj) && obj instanceof MutableInputListBasedTable
				&& metaData.equals(((MutableInputListBasedTable) obj).metaData);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}
}
