package com.calnolio.lisa.datawrapper.data;

import com.calnolio.lisa.datawrapper.DataUtil;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.datawrapper.data.MutableInputDataRow}.
 * <p>
 * A row whose cells can be set, e.g. a row of a {@link ScriptTable} or a row read from a result set.
 */
public class MutableInputDataRow extends InputDataRow {

	public MutableInputDataRow(DataRowMetaData metaData) {
		super(metaData);
	}

	/** Sets the cell, converting the value (a data value or a plain Java value) to the column's type. */
	public void set(int columnIndex, Object value) {
		values[columnIndex] = DataUtil.convertValue(getMetaData().getDataType(columnIndex), value);
	}

	public void set(String columnName, Object value) {
		set(getMetaData().indexOf(columnName), value);
	}

	/**
	 * Takes the values of the other row for the columns of the same name; columns the other row lacks become NIL.
	 */
	public void load(InputDataRow row) {
		DataRowUtil.load(this, row);
	}

	/** @return a copy of this row with the same meta data */
	public MutableInputDataRow createCopy() {
		MutableInputDataRow copy = new MutableInputDataRow(getMetaData());
		System.arraycopy(values, 0, copy.values, 0, values.length);
		return copy;
	}
}
