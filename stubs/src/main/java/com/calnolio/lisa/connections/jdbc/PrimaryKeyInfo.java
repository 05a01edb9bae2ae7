package com.calnolio.lisa.connections.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.connections.jdbc.PrimaryKeyInfo}.
 * <p>
 * The primary key of a table as the database describes it: its name and columns in key order.
 */
public final class PrimaryKeyInfo {
	private final String name;
	private final List<String> columns;

	private PrimaryKeyInfo(String name, List<String> columns) {
		this.name = name;
		this.columns = columns;
	}

	/** @return the primary key of the table, or null if it has none */
	public static PrimaryKeyInfo getPrimaryKey(JDBCConnection connection, String catalog, String schema, String table)
			throws SQLException {
		Map<Integer, String> columnsBySequence = new TreeMap<>();
		String keyName = null;
		try (ResultSet keys = connection.getMetaData().getPrimaryKeys(emptyToNull(catalog), emptyToNull(schema),
				table)) {
			while (keys.next()) {
				columnsBySequence.put(keys.getInt("KEY_SEQ"), keys.getString("COLUMN_NAME"));
				keyName = keys.getString("PK_NAME");
			}
		}
		return columnsBySequence.isEmpty() ? null : new PrimaryKeyInfo(keyName, new ArrayList<>(columnsBySequence.values()));
	}

	static String emptyToNull(String value) {
		return value == null || value.isEmpty() ? null : value;
	}

	public String getName() {
		return name;
	}

	/** @return the key columns in key order */
	public List<String> getColumns() {
		return columns;
	}
}
