package com.calnolio.lisa.datawrapper.data;

import ln.source.api.ScriptExecutionException;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.datawrapper.data.OutputDataRow}.
 * <p>
 * The row a provider or transformer fills and writes on to the next step of a pipeline. {@link #write()} hands a
 * copy of the current values to {@link #doWrite(InputDataRow)} and empties the row for the next one.
 */
public abstract class OutputDataRow {
	private final MutableInputDataRow current;

	protected OutputDataRow(DataRowMetaData metaData) {
		this.current = new MutableInputDataRow(metaData);
	}

	/** Receives each written row. */
	public abstract void doWrite(InputDataRow row) throws ScriptExecutionException;

	public DataRowMetaData getMetaData() {
		return current.getMetaData();
	}

	/**
	 * Sets the cell, converting the value (a data value or a plain Java value) to the column's type; a value that
	 * does not convert is a script error.
	 */
	public void set(int columnIndex, Object value) throws ScriptExecutionException {
		try {
			current.set(columnIndex, value);
		} catch (IllegalArgumentException | ClassCastException e) {
			throw new ScriptExecutionException(e);
		}
	}

	public void set(String columnName, Object value) {
		current.set(columnName, value);
	}

	public ln.base_data.Data getData(int columnIndex) {
		return current.getData(columnIndex);
	}

	public ln.base_data.Data getData(String columnName) {
		return current.getData(columnName);
	}

	/** @return the cell as a date of the script API ({@link ln.source.api.Date#NIL} when empty) */
	public ln.source.api.Date getDate(int columnIndex) {
		return com.calnolio.lisa.datawrapper.ValueConverter.toDate(getData(columnIndex));
	}

	public String getString(int columnIndex) {
		return current.getString(columnIndex);
	}

	public String getString(String columnName) {
		return current.getString(columnName);
	}

	public int getInt(int columnIndex) {
		return current.getInt(columnIndex);
	}

	public int getInt(String columnName) {
		return current.getInt(columnName);
	}

	/** Takes the values of the row for the columns of the same name. */
	public void load(InputDataRow row) {
		current.load(row);
	}

	/** Writes the current values as a row and starts an empty one. */
	public void write() throws ScriptExecutionException {
		MutableInputDataRow row = current.createCopy();
		current.clear();
		doWrite(row);
	}

	/** Writes the given row as it is when it has this row's columns, otherwise its values for these columns. */
	public void writeDirectly(InputDataRow row) throws ScriptExecutionException {
		if (row.getMetaData() == getMetaData() || row.getMetaData().equals(getMetaData())) {
			doWrite(row);
		}
		else {
			load(row);
			write();
		}
	}

	@Override
	public String toString() {
		return current.toString();
	}

}
