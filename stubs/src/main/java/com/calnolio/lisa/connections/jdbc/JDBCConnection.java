package com.calnolio.lisa.connections.jdbc;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import com.calnolio.lisa.connections.TableSchemaContainer;
import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.MutableInputDataRow;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import ln.base_data.text.TextBlock;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.connections.jdbc.JDBCConnection}.
 * <p>
 * A connection to a database over JDBC (java.sql), made with the driver class and URL of its
 * {@link JDBCDatabaseConfig}; the driver must be on the class path. Statements run on it are logged as debug lines of
 * the given process logger.
 */
public class JDBCConnection implements ln.base_connection.Connection {
	private final JDBCDatabaseConfig config;
	private final boolean readOnly;
	private Connection connection;
	private volatile Statement runningStatement;

	protected JDBCConnection(JDBCDatabaseConfig config, boolean readOnly) {
		this.config = config;
		this.readOnly = readOnly;
	}

	public JDBCDatabaseConfig getConfig() {
		return config;
	}

	/**
	 * Loads the driver class and connects; does nothing if already open.
	 *
	 * @throws IOException if the driver is missing or the database refuses the connection (the SQLException is the
	 *             cause)
	 */
	@Override
	public void open() throws IOException {
		if (connection != null) {
			return;
		}
		try {
			connection = connect();
		}
		catch (SQLException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	private Connection connect() throws SQLException {
		String driver = config.getDriverJavaClassName();
		if (driver != null && !driver.isBlank()) {
			try {
				Class.forName(driver, true, Thread.currentThread().getContextClassLoader() != null
						? Thread.currentThread().getContextClassLoader()
						: JDBCConnection.class.getClassLoader());
			}
			catch (ClassNotFoundException e) {
				throw new SQLException("Der JDBC-Treiber '" + driver + "' wurde nicht gefunden", e);
			}
		}
		Properties properties = new Properties();
		if (config.getUserName() != null) {
			properties.setProperty("user", config.getUserName());
		}
		if (config.getPassword() != null) {
			properties.setProperty("password", config.getPassword());
		}
		Connection opened = DriverManager.getConnection(config.getUrl(), properties);
		try {
			if (readOnly) {
				opened.setReadOnly(true);
			}
			String catalog = PrimaryKeyInfo.emptyToNull(config.getCatalogName());
			if (catalog != null) {
				opened.setCatalog(catalog);
			}
			String schema = PrimaryKeyInfo.emptyToNull(config.getSchemaName());
			if (schema != null) {
				opened.setSchema(schema);
			}
		}
		catch (SQLException | RuntimeException e) {
			opened.close();
			throw e;
		}
		return opened;
	}

	@Override
	public boolean isOpened() {
		return connection != null;
	}

	/** Closes the connection, if open; a failure to close is thrown on as {@link IllegalStateException}. */
	@Override
	public void close() {
		if (connection != null) {
			try {
				connection.close();
			}
			catch (SQLException e) {
				throw new IllegalStateException(e.getMessage(), e);
			}
			finally {
				connection = null;
			}
		}
	}

	/** Cancels the statement that is running, if any. */
	@Override
	public void abort() {
		Statement statement = runningStatement;
		if (statement != null) {
			try {
				statement.cancel();
			}
			catch (SQLException e) {
				// the statement has ended meanwhile
			}
		}
	}

	/**
	 * @return driver and database product of the open connection, from its java.sql meta data
	 * @throws IOException if the connection is not open or the meta data can't be read
	 */
	@Override
	public ln.base_connection.ConnectionInfo getConnectionInfo() throws IOException {
		try {
			DatabaseMetaData metaData = getMetaData();
			return new ln.base_connection.ConnectionInfo(metaData.getDriverName(), metaData.getDriverVersion(),
					metaData.getDatabaseProductName(), metaData.getDatabaseProductVersion(), metaData.getURL());
		}
		catch (SQLException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/** @return the open java.sql connection */
	protected Connection getConnection() throws SQLException {
		if (connection == null) {
			throw new SQLException("Die Verbindung ist nicht geöffnet");
		}
		return connection;
	}

	/** @return the open java.sql connection; an IOException when the connection is not open */
	private Connection openedConnection() throws IOException {
		if (connection == null) {
			throw new IOException("Die Verbindung ist nicht geöffnet");
		}
		return connection;
	}

	/** @return a new statement for a query or update */
	protected Statement createStatement() throws SQLException {
		return getConnection().createStatement();
	}

	DatabaseMetaData getMetaData() throws SQLException {
		return getConnection().getMetaData();
	}

	public boolean isAutoCommit() throws SQLException {
		return getConnection().getAutoCommit();
	}

	public void setAutoCommit(boolean autoCommit) throws SQLException, IOException {
		openedConnection().setAutoCommit(autoCommit);
	}

	/** Commits unless auto-commit is on. */
	public void commit() throws SQLException {
		if (!getConnection().getAutoCommit()) {
			getConnection().commit();
		}
	}

	/** Rolls back the open transaction unless auto-commit is on. */
	public void rollback() throws SQLException {
		if (!getConnection().getAutoCommit()) {
			getConnection().rollback();
		}
	}

	public boolean supportsBatchUpdates() throws SQLException {
		return getMetaData().supportsBatchUpdates();
	}

	/** @return whether a table (or view) of the name exists in the configured catalog and schema */
	public boolean tableExists(String tableName) throws SQLException {
		DatabaseMetaData metaData = getMetaData();
		String catalog = PrimaryKeyInfo.emptyToNull(config.getCatalogName());
		String schema = PrimaryKeyInfo.emptyToNull(config.getSchemaName());
		for (String name : new String[] { tableName, tableName.toUpperCase(), tableName.toLowerCase() }) {
			try (ResultSet tables = metaData.getTables(catalog, schema, name, null)) {
				if (tables.next()) {
					return true;
				}
			}
		}
		return false;
	}

	/** Runs an SQL statement that returns no rows. */
	public void executeStatement(ProcessLogger logger, String sql) throws SQLException {
		logger.logDebug(TextBlock.safeValueOf(sql));
		try (Statement statement = createStatement()) {
			runningStatement = statement;
			statement.execute(sql);
		}
		finally {
			runningStatement = null;
		}
	}

	public void dropTable(ProcessLogger logger, String tableName) throws SQLException {
		executeStatement(logger, "DROP TABLE " + tableName);
	}

	public void truncateTable(ProcessLogger logger, String tableName) throws SQLException, IOException {
		openedConnection();
		executeStatement(logger, "DELETE FROM " + tableName);
	}

	/** Removes a foreign key; table and key are given as quoted identifiers. */
	public void removeForeignKey(ProcessLogger logger, String quotedTableName, String quotedKeyName)
			throws SQLException {
		executeStatement(logger, "ALTER TABLE " + quotedTableName + " DROP CONSTRAINT " + quotedKeyName);
	}

	/** Creates a table with the columns, their SQL types chosen from their data types, and their primary key. */
	public void createTable(ProcessLogger logger, String tableName, List<DataColumn> columns) throws SQLException {
		String product = getMetaData().getDatabaseProductName();
		StringBuilder sql = new StringBuilder("CREATE TABLE ").append(tableName).append(" (");
		List<String> keyColumns = new ArrayList<>();
		for (int i = 0; i < columns.size(); i++) {
			DataColumn column = columns.get(i);
			if (i > 0) {
				sql.append(", ");
			}
			sql.append(JDBCConstants.quoteIdentifier(column.getColumnName())).append(' ')
					.append(SqlTypes.toSqlType(column.getDataType().getBaseDataType(), product));
			if (column.isPrimaryKey()) {
				sql.append(" NOT NULL");
				keyColumns.add(JDBCConstants.quoteIdentifier(column.getColumnName()));
			}
		}
		if (!keyColumns.isEmpty()) {
			sql.append(", PRIMARY KEY (").append(String.join(", ", keyColumns)).append(')');
		}
		executeStatement(logger, sql.append(')').toString());
	}

	/** @return a statement inserting the columns of the table, one parameter per column in the given order */
	public JDBCPreparedStatement createInsertStatement(ProcessLogger logger, String tableName, List<String> columnNames)
			throws SQLException {
		StringBuilder sql = new StringBuilder("INSERT INTO ").append(tableName).append(" (");
		StringBuilder values = new StringBuilder();
		for (int i = 0; i < columnNames.size(); i++) {
			if (i > 0) {
				sql.append(", ");
				values.append(", ");
			}
			sql.append(JDBCConstants.quoteIdentifier(columnNames.get(i)));
			values.append('?');
		}
		return prepareStatement(logger, sql.append(") VALUES (").append(values).append(')').toString());
	}

	public JDBCPreparedStatement prepareStatement(ProcessLogger logger, String sql) throws SQLException {
		logger.logDebug(TextBlock.safeValueOf(sql));
		return new JDBCPreparedStatement(getConnection().prepareStatement(sql));
	}

	/** Runs the query; the result set must be closed by the caller. */
	public JDBCResultSet executeQuery(ProcessLogger logger, QueryContext context) throws SQLException {
		logger.logDebug(TextBlock.safeValueOf(context.getQuery()));
		Statement statement = createStatement();
		try {
			if (context.isTypesAndColumnNamesOnly()) {
				statement.setMaxRows(1);
			}
			runningStatement = statement;
			return new SqlResultSet(statement.executeQuery(context.getQuery()), statement);
		}
		catch (SQLException | RuntimeException e) {
			statement.close();
			throw e;
		}
		finally {
			runningStatement = null;
		}
	}

	/** @return the column names and types of the query's result */
	public DataRowMetaData loadDataRowMetaData(QueryContext context) throws SQLException {
		try (PreparedStatement statement = getConnection().prepareStatement(context.getQuery())) {
			ResultSetMetaData metaData = statement.getMetaData();
			if (metaData != null) {
				return SqlResultSet.toDataRowMetaData(metaData);
			}
			statement.setMaxRows(1);
			try (ResultSet resultSet = statement.executeQuery()) {
				return SqlResultSet.toDataRowMetaData(resultSet.getMetaData());
			}
		}
	}

	/** @return the columns of the table, with its primary key columns marked */
	public DataRowMetaData getDataRowMetaData(String tableName) throws SQLException {
		DataRowMetaData metaData;
		try (Statement statement = getConnection().createStatement();
				ResultSet resultSet = statement.executeQuery("SELECT * FROM " + tableName + " WHERE 1 = 0")) {
			metaData = SqlResultSet.toDataRowMetaData(resultSet.getMetaData());
		}
		PrimaryKeyInfo key = PrimaryKeyInfo.getPrimaryKey(this, config.getCatalogName(), config.getSchemaName(),
				tableName);
		if (key != null) {
			for (DataColumn column : metaData.getDataColumnList()) {
				column.setPrimaryKey(key.getColumns().contains(column.getColumnName()));
			}
		}
		return metaData;
	}

	/** @return the query that reads a whole table: {@code SELECT * FROM "schema"."table"} */
	public String getDefaultQueryStringForTable(TableSchemaContainer table) {
		String schema = table.getSchemaName();
		return "SELECT * FROM " + (schema == null || schema.isEmpty() ? "" : JDBCConstants.quoteIdentifier(schema) + ".")
				+ JDBCConstants.quoteIdentifier(table.getTableName());
	}

	/**
	 * @return the tables of the catalog and schema (null or empty for the connection's own schema, the one its tables
	 *         are read from unqualified), columns as {@link JDBCConstants#META_DATA_TABLES}
	 */
	public JDBCResultSet getTablesAsResultSet(String catalog, String schema) throws SQLException {
		String tableSchema = PrimaryKeyInfo.emptyToNull(schema) == null ? getConnection().getSchema() : schema;
		return new SqlResultSet(getMetaData().getTables(PrimaryKeyInfo.emptyToNull(catalog),
				tableSchema, "%", new String[] { "TABLE", "VIEW" }), JDBCConstants.META_DATA_TABLES);
	}

	/** @return the columns of the table, as {@link JDBCConstants#META_DATA_COLUMNS} */
	public JDBCResultSet getColumnsAsResultSet(String catalog, String schema, String table) throws SQLException {
		return new SqlResultSet(getMetaData().getColumns(PrimaryKeyInfo.emptyToNull(catalog),
				PrimaryKeyInfo.emptyToNull(schema), table, "%"), JDBCConstants.META_DATA_COLUMNS);
	}

	/** @return the foreign keys that point at the table, as {@link JDBCConstants#META_DATA_EXPORTED_KEYS} */
	public JDBCResultSet getExportedKeysAsResultSet(String catalog, String schema, String table) throws SQLException {
		return new SqlResultSet(getMetaData().getExportedKeys(PrimaryKeyInfo.emptyToNull(catalog),
				PrimaryKeyInfo.emptyToNull(schema), table), JDBCConstants.META_DATA_EXPORTED_KEYS);
	}

	/** @return the indexes of the table, one row per index column, as {@link JDBCConstants#META_DATA_INDEX_INFO} */
	public JDBCResultSet getIndexInfoAsResultSet(String catalog, String schema, String table) throws SQLException {
		return new SqlResultSet(getMetaData().getIndexInfo(PrimaryKeyInfo.emptyToNull(catalog),
				PrimaryKeyInfo.emptyToNull(schema), table, false, true), JDBCConstants.META_DATA_INDEX_INFO);
	}

	/** @return the SQL types the database supports, as {@link JDBCConstants#META_DATA_TYPES} */
	public JDBCResultSet getSupportedTypesAsResultSet() throws SQLException {
		return new SqlResultSet(getMetaData().getTypeInfo(), JDBCConstants.META_DATA_TYPES);
	}

	/** @return the product name of the database, e.g. "PostgreSQL" */
	String getDatabaseProductName() throws SQLException {
		return getMetaData().getDatabaseProductName();
	}

	/** A result set of java.sql as {@link JDBCResultSet}. */
	static final class SqlResultSet implements JDBCResultSet {
		private final ResultSet resultSet;
		private final Statement statement;
		private final DataRowMetaData metaData;

		SqlResultSet(ResultSet resultSet, Statement statement) throws SQLException {
			this.resultSet = resultSet;
			this.statement = statement;
			this.metaData = toDataRowMetaData(resultSet.getMetaData());
		}

		SqlResultSet(ResultSet resultSet, DataRowMetaData metaData) {
			this.resultSet = resultSet;
			this.statement = null;
			this.metaData = metaData;
		}

		static DataRowMetaData toDataRowMetaData(ResultSetMetaData sqlMetaData) throws SQLException {
			DataRowMetaData metaData = new DataRowMetaData();
			for (int i = 1; i <= sqlMetaData.getColumnCount(); i++) {
				metaData.addDataColumn(new DataColumn(sqlMetaData.getColumnLabel(i),
						SqlTypes.toUserDefinedDataType(sqlMetaData.getColumnType(i), sqlMetaData.getScale(i))));
			}
			return metaData;
		}

		@Override
		public DataRowMetaData getDataRowMetaData() {
			return metaData;
		}

		@Override
		public boolean next() throws SQLException {
			return resultSet.next();
		}

		/** Copies the values of the columns the row has, by name, converted to the row's column types. */
		@Override
		public void fillDataRow(MutableInputDataRow row) throws SQLException {
			ResultSetMetaData sqlMetaData = resultSet.getMetaData();
			DataRowMetaData rowMetaData = row.getMetaData();
			for (int i = 1; i <= sqlMetaData.getColumnCount(); i++) {
				int index = rowMetaData.getColumnIndex(sqlMetaData.getColumnLabel(i));
				if (index >= 0) {
					row.set(index, SqlTypes.read(resultSet, i, rowMetaData.getDataType(index)));
				}
			}
		}

		@Override
		public void close() throws SQLException {
			try {
				resultSet.close();
			}
			finally {
				if (statement != null) {
					statement.close();
				}
			}
		}
	}
}
