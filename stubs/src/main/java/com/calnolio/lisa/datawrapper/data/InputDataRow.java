package com.calnolio.lisa.datawrapper.data;

import java.util.Arrays;

import com.calnolio.lisa.datawrapper.DataUtil;

import ln.base_data.Data;
import ln.base_data.modeling.table.Row;
import ln.base_data.other.UserDefinedDataType;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.datawrapper.data.InputDataRow}.
 * <p>
 * A row of values, one per column of its {@link DataRowMetaData}, read by column index or name. Every cell holds a
 * value of the column's type (NIL when empty). Values given as Java objects are converted to that type.
 */
public class InputDataRow implements Row {
	private final DataRowMetaData metaData;
	final Data<?>[] values;

	protected InputDataRow(DataRowMetaData metaData) {
		this.metaData = metaData;
		this.values = new Data<?>[metaData.getColumnCount()];
		clear();
	}

	/** Sets every cell to the NIL value of its column type. */
	void clear() {
		for (int i = 0; i < values.length; i++) {
			UserDefinedDataType type = metaData.getDataType(i);
			values[i] = type == null ? null : type.NIL();
		}
	}

	public DataRowMetaData getMetaData() {
		return metaData;
	}

	@Override
	public int getColumnCount() {
		return values.length;
	}

	public Data getData(int columnIndex) {
		return values[columnIndex];
	}

	public Data getData(String columnName) {
		return values[metaData.indexOf(columnName)];
	}

	@Override
	public Data getColumnData(int columnIndex) {
		return getData(columnIndex);
	}

	public Data getColumnData(String columnName) {
		return getData(columnName);
	}

	/** @return the cell as a Java string, null for NIL */
	public String getString(int columnIndex) {
		return DataUtil.toJavaString(values[columnIndex]);
	}

	public String getString(String columnName) {
		return getString(metaData.indexOf(columnName));
	}

	/** @return the cell as an int (0 for NIL) */
	public int getInt(int columnIndex) {
		Object value = DataUtil.getJavaObject(values[columnIndex]);
		if (value == null) {
			return 0;
		}
		return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
	}

	public int getInt(String columnName) {
		return getInt(metaData.indexOf(columnName));
	}

	/** @return the values of the row as an immutable row (data values, NIL where empty) */
	public ln.base_data.collection.ReadableRow toReadableRow() {
		return ln.base_data.collection.ReadableRow.valueOf(com.calnolio.base.collection.list.IList.of(values.clone()));
	}

	/** Sets the cell, converting the value (a data value or a plain Java value) to the column's type. */
	public void setObject(int columnIndex, Object value) {
		values[columnIndex] = DataUtil.convertValue(metaData.getDataType(columnIndex), value);
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder("[");
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				text.append(", ");
			}
			text.append(metaData.getColumnName(i)).append('=').append(values[i]);
		}
		return text.append(']').toString();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof InputDataRow && metaData.equals(((InputDataRow) obj).metaData)
				&& Arrays.equals(values, ((InputDataRow) obj).values);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(values);
	}
}
