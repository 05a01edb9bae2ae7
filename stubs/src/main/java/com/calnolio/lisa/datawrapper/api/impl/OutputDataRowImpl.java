package com.calnolio.lisa.datawrapper.api.impl;

import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.datawrapper.ValueConverter;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;

import ln.source.api.ScriptExecutionException;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.datawrapper.api.impl.OutputDataRowImpl}.
 * <p>
 * The row compiled user code fills and writes (a provider's or transformer's output): values are set by column index
 * or name (Java values, values of the script API or data values, converted to the column's type) and
 * {@link #write()} hands the row on.
 */
public class OutputDataRowImpl extends ln.source.api.OutputDataRow {
	private final OutputDataRow row;

	public OutputDataRowImpl(OutputDataRow row) {
		this.row = row;
	}

	private ln.base_data.Data<?> data(int columnIndex) {
		return row.getData(columnIndex);
	}

	/** Sets the cell, converting the value to the column's type. */
	public void set(int columnIndex, Object value) throws ScriptExecutionException {
		row.set(columnIndex, value);
	}

	public void set(String columnName, Object value) throws ScriptExecutionException {
		row.set(index(columnName), value);
	}

	/** Hands the row on to the next step and empties it. */
	public void write() throws ScriptExecutionException {
		row.write();
	}

	/** @return the value for user code: numbers, booleans and texts as Java values, dates and times as values of the script API */
	public Object getObject(int columnIndex) {
		ln.base_data.Data<?> value = data(columnIndex);
		if (value == null || value.isNIL()) {
			return null;
		}
		if (value instanceof ln.base_data.time.point.Date) {
			return ValueConverter.toDate(value);
		}
		if (value instanceof ln.base_data.time.point.DateTime || value instanceof ln.base_data.time.point.UTC) {
			return ValueConverter.toDateTime(value);
		}
		if (value instanceof ln.base_data.time.point.TimeOfDay) {
			return ValueConverter.toTime(value);
		}
		return DataUtil.getJavaAPIObject(value);
	}

	public Object getObject(String columnName) {
		return getObject(index(columnName));
	}

	/** @return the value as stored (a data value) */
	public ln.base_data.Data<?> getData(int columnIndex) {
		return data(columnIndex);
	}

	public ln.base_data.Data<?> getData(String columnName) {
		return data(index(columnName));
	}

	/** @return whether the cell is empty (NIL) */
	public boolean isNull(int columnIndex) {
		ln.base_data.Data<?> value = data(columnIndex);
		return value == null || value.isNIL();
	}

	public boolean isNull(String columnName) {
		return isNull(index(columnName));
	}

	public String getString(int columnIndex) {
		return ValueConverter.toString(data(columnIndex));
	}

	public String getString(String columnName) {
		return getString(index(columnName));
	}

	public boolean getBoolean(int columnIndex) {
		return ValueConverter.toBoolean(data(columnIndex));
	}

	public boolean getBoolean(String columnName) {
		return getBoolean(index(columnName));
	}

	public int getInt(int columnIndex) {
		return ValueConverter.toInt(data(columnIndex));
	}

	public int getInt(String columnName) {
		return getInt(index(columnName));
	}

	public long getLong(int columnIndex) {
		return ValueConverter.toLongIgnoreDecimalPoint(data(columnIndex));
	}

	public long getLong(String columnName) {
		return getLong(index(columnName));
	}

	public double getDouble(int columnIndex) {
		return ValueConverter.toDouble(data(columnIndex));
	}

	public double getDouble(String columnName) {
		return getDouble(index(columnName));
	}

	public java.math.BigDecimal getBigDecimal(int columnIndex) {
		ln.base_data.Data<?> value = data(columnIndex);
		return value == null || value.isNIL() ? null : new java.math.BigDecimal(value.encode().trim());
	}

	public java.math.BigDecimal getBigDecimal(String columnName) {
		return getBigDecimal(index(columnName));
	}

	public ln.source.api.Date getDate(int columnIndex) {
		return ValueConverter.toDate(data(columnIndex));
	}

	public ln.source.api.Date getDate(String columnName) {
		return getDate(index(columnName));
	}

	public ln.source.api.Time getTime(int columnIndex) {
		return ValueConverter.toTime(data(columnIndex));
	}

	public ln.source.api.Time getTime(String columnName) {
		return getTime(index(columnName));
	}

	public ln.source.api.DateTime getDateTime(int columnIndex) {
		return ValueConverter.toDateTime(data(columnIndex));
	}

	public ln.source.api.DateTime getDateTime(String columnName) {
		return getDateTime(index(columnName));
	}

	public byte[] getBytes(int columnIndex) {
		return ValueConverter.toByteArray(data(columnIndex));
	}

	public byte[] getBytes(String columnName) {
		return getBytes(index(columnName));
	}

	/** @return the columns of the row */
	public DataRowMetaDataImpl getMetaData() {
		return new DataRowMetaDataImpl(row.getMetaData());
	}

	public int getColumnCount() {
		return row.getMetaData().getColumnCount();
	}

	private int index(String columnName) {
		int index = row.getMetaData().getColumnIndex(columnName);
		if (index < 0) {
			throw new IllegalArgumentException("Die Spalte '" + columnName + "' ist nicht vorhanden");
		}
		return index;
	}

	@Override
	public String toString() {
		return String.valueOf(row);
	}
}
