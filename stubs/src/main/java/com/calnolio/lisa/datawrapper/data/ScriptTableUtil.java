package com.calnolio.lisa.datawrapper.data;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Name;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.datawrapper.data.ScriptTableUtil}.
 * <p>
 * Finds the columns of a table that have a role (key, shown text, tree level, symbol, row format) and converts rows
 * from and to data values.
 */
public final class ScriptTableUtil {
	private ScriptTableUtil() {
	}

	/** @return the index of the first primary key column; the first column if none is marked; -1 without columns */
	public static int getPrimaryKeyColumn(ScriptTable table) {
		List<DataColumn> columns = table.getMetaData().getDataColumnList();
		for (int i = 0; i < columns.size(); i++) {
			if (columns.get(i).isPrimaryKey()) {
				return i;
			}
		}
		return columns.isEmpty() ? -1 : 0;
	}

	/** @return whether the table has no key column or its key column holds a value twice */
	public static boolean isPrimaryKeyColumnInvalid(ScriptTable table) {
		int keyColumn = getPrimaryKeyColumn(table);
		if (keyColumn < 0) {
			return true;
		}
		Set<Data<?>> keys = new HashSet<>();
		for (MutableInputDataRow row : table) {
			if (!keys.add(row.getData(keyColumn))) {
				return true;
			}
		}
		return false;
	}

	/** @return the index of the column whose text is shown for a row; the key column if none is marked */
	public static int getShowColumn(ScriptTable table) {
		int index = indexOf(table, DataColumn.SpecialColumnFeature.DISPLAY_NAME);
		return index >= 0 ? index : getPrimaryKeyColumn(table);
	}

	/** @return the index of the tree level column, or -1 */
	public static int getLevelIndex(ScriptTable table) {
		return indexOf(table, DataColumn.SpecialColumnFeature.HIERARCHY_LEVEL);
	}

	/** @return the index of the symbol column, or -1 */
	public static int getSymbolIndex(ScriptTable table) {
		return indexOf(table, DataColumn.SpecialColumnFeature.SYMBOL);
	}

	/** @return the index of the row format column, or -1 */
	public static int getRowFormatIndex(ScriptTable table) {
		return indexOf(table, DataColumn.SpecialColumnFeature.ROW_FORMAT);
	}

	private static int indexOf(ScriptTable table, DataColumn.SpecialColumnFeature feature) {
		List<DataColumn> columns = table.getMetaData().getDataColumnList();
		for (int i = 0; i < columns.size(); i++) {
			if (columns.get(i).getSpecialColumnFeature() == feature) {
				return i;
			}
		}
		return -1;
	}

	public static DataColumn getDataColumn(ScriptTable table, int columnIndex) {
		return table.getMetaData().getDataColumn(columnIndex);
	}

	/** @return whether the tables differ in their columns (names, types, order) */
	public static boolean hasDifferentColumns(ScriptTable table1, ScriptTable table2) {
		DataRowMetaData meta1 = table1.getMetaData();
		DataRowMetaData meta2 = table2.getMetaData();
		if (meta1.getColumnCount() != meta2.getColumnCount()) {
			return true;
		}
		for (int i = 0; i < meta1.getColumnCount(); i++) {
			if (!meta1.getColumnName(i).equals(meta2.getColumnName(i))
					|| !meta1.getDataType(i).equals(meta2.getDataType(i))) {
				return true;
			}
		}
		return false;
	}

	/** @return the rows of the table as a list of maps from column name to value */
	public static ReadableDataList<ReadableDataMap<Name, Data>> convert(ScriptTable table) {
		List<ReadableDataMap<Name, Data>> rows = new ArrayList<>(table.size());
		DataRowMetaData metaData = table.getMetaData();
		for (MutableInputDataRow row : table) {
			Map<Name, Data> values = new LinkedHashMap<>();
			for (int i = 0; i < row.getColumnCount(); i++) {
				values.put(Name.safeValueOf(metaData.getColumnName(i)), row.getData(i));
			}
			rows.add(ReadableDataMap.valueOf(values));
		}
		return ReadableDataList.valueOf(rows);
	}

	/** @return a row with one column per entry (named by the key, typed by the value) holding the values */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static MutableInputDataRow convertToInputDataRow(ReadableDataMap<Name, Data> values) {
		DataRowMetaData metaData = new DataRowMetaData();
		List<Data> data = new ArrayList<>();
		for (com.calnolio.base.collection.map.RMap.Entry<Name, Data> entry : values) {
			metaData.addDataColumn(new DataColumn(entry.key().stringValue(),
					UserDefinedDataType.valueOf(entry.value().getDataType())));
			data.add(entry.value());
		}
		MutableInputDataRow row = new MutableInputDataRow(metaData);
		for (int i = 0; i < data.size(); i++) {
			row.set(i, data.get(i));
		}
		return row;
	}
}
