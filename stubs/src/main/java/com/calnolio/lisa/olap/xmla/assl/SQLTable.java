package com.calnolio.lisa.olap.xmla.assl;

import java.util.List;

import ln.xml.LNElement;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.olap.xmla.assl.SQLTable}.
 * <p>
 * A table of the relational source of an Analysis Services model, with its columns.
 */
public class SQLTable {

	/** A column of a source table: name, type, length for texts (0 if none), and whether it is in the key. */
	public static class SQLColumn {
		private final String name;
		private final DataType dataType;
		private final int length;
		private final boolean primaryKey;

		public SQLColumn(String name, DataType dataType, boolean primaryKey) {
			this(name, dataType, 0, primaryKey);
		}

		public SQLColumn(String name, DataType dataType, int length, boolean primaryKey) {
			this.name = name;
			this.dataType = dataType;
			this.length = length;
			this.primaryKey = primaryKey;
		}

		public String getName() {
			return name;
		}

		public DataType getDataType() {
			return dataType;
		}

		public int getLength() {
			return length;
		}

		public boolean isPrimaryKey() {
			return primaryKey;
		}
	}

	/** A relation between two source tables (see {@link com.calnolio.lisa.olap.xmla.assl.SQLTableRelationship}). */
	public static class SQLTableRelationship extends com.calnolio.lisa.olap.xmla.assl.SQLTableRelationship {
		public SQLTableRelationship(SQLTable fromTable, List<SQLColumn> fromColumns, SQLTable toTable,
				List<SQLColumn> toColumns) {
			super(fromTable, fromColumns, toTable, toColumns);
		}
	}

	private final String databaseID;
	private final String name;
	private final List<SQLColumn> columns;

	public SQLTable(String databaseID, String name, SQLColumn[] columns) {
		this.databaseID = databaseID;
		this.name = name;
		this.columns = List.of(columns);
	}

	public String getName() {
		return name;
	}

	public List<SQLColumn> getColumns() {
		return columns;
	}

	/** @return the column of the name, or null */
	public SQLColumn getColumn(String columnName) {
		for (SQLColumn column : columns) {
			if (column.getName().equals(columnName)) {
				return column;
			}
		}
		return null;
	}

	LNElement createElement() {
		LNElement table = new LNElement("Table");
		table.setAttribute("name", name);
		if (databaseID != null) {
			table.setAttribute("schema", databaseID);
		}
		for (SQLColumn column : columns) {
			LNElement element = new LNElement("Column");
			element.setAttribute("name", column.getName());
			element.setAttribute("type", column.getDataType().getASSLName());
			if (column.getLength() > 0) {
				element.setAttribute("length", String.valueOf(column.getLength()));
			}
			if (column.isPrimaryKey()) {
				element.setAttribute("primaryKey", "true");
			}
			table.addChild(element);
		}
		return table;
	}
}
