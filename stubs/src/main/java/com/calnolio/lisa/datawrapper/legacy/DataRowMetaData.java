package com.calnolio.lisa.datawrapper.legacy;

import java.util.ArrayList;
import java.util.List;

import ln.xml.LNElement;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.datawrapper.legacy.DataRowMetaData}.
 * <p>
 * The columns of a table of older stored scripts, read from its {@code TableMetaData} element.
 */
public class DataRowMetaData {
	private final List<DataColumn> columns = new ArrayList<>();

	/** Reads the {@code DataColumn} children of the element; null gives no columns. */
	public DataRowMetaData(LNElement tableMetaData) {
		if (tableMetaData != null) {
			for (LNElement column : tableMetaData.<LNElement> getChildren("DataColumn")) {
				columns.add(DataColumn.fromXMLElement(column));
			}
		}
	}

	LNElement getXMLElement() {
		LNElement element = new LNElement("TableMetaData");
		for (DataColumn column : columns) {
			element.addChild(column.getXMLElement());
		}
		return element;
	}

	public int getColumnCount() {
		return columns.size();
	}

	/** @return the index of the column with the name, or -1 */
	public int getColumnIndex(String columnName) {
		for (int i = 0; i < columns.size(); i++) {
			if (columns.get(i).getColumnName().equals(columnName)) {
				return i;
			}
		}
		return -1;
	}

	public String getColumnName(int index) {
		return columns.get(index).getColumnName();
	}

	public DataType getDataType(int index) {
		return columns.get(index).getDataType();
	}

	/** @return the columns themselves */
	public List<DataColumn> getDataColumnList() {
		return columns;
	}
}
