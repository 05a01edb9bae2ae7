package com.calnolio.lisa.connections;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.connections.TableSchemaContainer}.
 * <p>
 * A table name with the schema it is in (null if none).
 */
public class TableSchemaContainer {
	private final String tableName;
	private final String schemaName;

	public TableSchemaContainer(String tableName, String schemaName) {
		this.tableName = tableName;
		this.schemaName = schemaName;
	}

	public String getTableName() {
		return tableName;
	}

	public String getSchemaName() {
		return schemaName;
	}

	@Override
	public String toString() {
		return schemaName == null || schemaName.isEmpty() ? tableName : schemaName + "." + tableName;
	}
}
