package com.calnolio.lisa.datawrapper.legacy;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.datawrapper.legacy.MutableInputDataRow}.
 * <p>
 * A row of a table of older stored scripts: one value per column.
 */
public class MutableInputDataRow {
	private final DataRowMetaData metaData;
	private final List<Data> values = new ArrayList<>();

	public MutableInputDataRow(DataRowMetaData metaData) {
		this.metaData = metaData;
		for (int i = 0; i < metaData.getColumnCount(); i++) {
			values.add(metaData.getDataType(i).nullValue());
		}
	}

	public DataRowMetaData getMetaData() {
		return metaData;
	}

	public Data getData(int column) {
		return values.get(column);
	}

	public void set(int column, Data value) {
		values.set(column, value);
	}
}
