package com.calnolio.lisa.datawrapper.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.i18n.UIText;
import ln.base_data.modeling.table.TableDefinition;
import ln.base_data.other.UserDefinedDataType;
import ln.source.api.ScriptExecutionException;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.datawrapper.data.DataRowMetaData}.
 * <p>
 * The columns of the rows that flow through a pipeline, in order, found by index or by name.
 */
public class DataRowMetaData implements TableDefinition {

	/** Meta data without columns. */
	public static final DataRowMetaData EMPTY = new DataRowMetaData();

	private final List<DataColumn> columns = new ArrayList<>();
	private final Map<String, Integer> indexByName = new HashMap<>();

	public DataRowMetaData() {
	}

	public DataRowMetaData(List<DataColumn> columns) {
		for (DataColumn column : columns) {
			addDataColumn(column);
		}
	}

	/** Appends a column; a column of the same name replaces the earlier one's lookup by name. */
	public void addDataColumn(DataColumn column) {
		indexByName.put(column.getColumnName(), columns.size());
		columns.add(column);
	}

	@Override
	public DataColumn getColumnDefinition(int index) {
		return columns.get(index);
	}

	/** @return the columns as compiled user code sees them (script API) */
	public ln.source.api.DataRowMetaData toRT() {
		return new com.calnolio.lisa.datawrapper.api.impl.DataRowMetaDataImpl(this);
	}

	/** @return meta data with copies of the columns */
	public DataRowMetaData createCopy() {
		return new DataRowMetaData(toDataColumnList());
	}

	@Override
	public int getColumnCount() {
		return columns.size();
	}

	/** @return the index of the column with the name, or -1 */
	public int getColumnIndex(String columnName) {
		Integer index = indexByName.get(columnName);
		return index == null ? -1 : index;
	}

	public boolean containsColumn(String columnName) {
		return indexByName.containsKey(columnName);
	}

	public boolean containsColumnName(String columnName) {
		return containsColumn(columnName);
	}

	/** @throws ScriptExecutionException naming the first column that is missing */
	public void ensureColumnsAvailable(String... columnNames) throws ScriptExecutionException {
		for (String name : columnNames) {
			if (!containsColumn(name)) {
				throw new ScriptExecutionException(UIText.DE("Die Spalte '" + name + "' ist nicht vorhanden!"));
			}
		}
	}

	public DataColumn getDataColumn(int index) {
		return columns.get(index);
	}

	/** @throws IllegalArgumentException if there is no column with the name */
	public DataColumn getDataColumn(String columnName) {
		return columns.get(indexOf(columnName));
	}

	int indexOf(String columnName) {
		int index = getColumnIndex(columnName);
		if (index < 0) {
			throw new IllegalArgumentException("Die Spalte '" + columnName + "' ist nicht vorhanden!");
		}
		return index;
	}

	public String getColumnName(int index) {
		return columns.get(index).getColumnName();
	}

	public UserDefinedDataType getDataType(int index) {
		return columns.get(index).getDataType();
	}

	public UserDefinedDataType getDataType(String columnName) {
		return getDataColumn(columnName).getDataType();
	}

	/** @return the columns, not to be changed */
	public List<DataColumn> getDataColumnList() {
		return Collections.unmodifiableList(columns);
	}

	/** @return copies of the columns */
	public List<DataColumn> toDataColumnList() {
		List<DataColumn> copy = new ArrayList<>(columns.size());
		for (DataColumn column : columns) {
			copy.add(new DataColumn(column));
		}
		return copy;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof DataRowMetaData && columns.equals(((DataRowMetaData) obj).columns);
	}

	@Override
	public int hashCode() {
		return columns.hashCode();
	}

	@Override
	public String toString() {
		return columns.toString();
	}
}
