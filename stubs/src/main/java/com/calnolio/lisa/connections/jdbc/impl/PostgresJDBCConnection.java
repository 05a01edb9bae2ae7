package com.calnolio.lisa.connections.jdbc.impl;

import java.sql.SQLException;
import java.sql.Statement;

import com.calnolio.lisa.connections.jdbc.JDBCConnection;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.connections.jdbc.impl.PostgresJDBCConnection}.
 * <p>
 * A connection to PostgreSQL. Its queries fetch rows in portions, so large results are streamed; the PostgreSQL
 * driver does so only while auto-commit is off.
 */
public class PostgresJDBCConnection extends JDBCConnection {
	private static final int FETCH_SIZE = 1000;

	public PostgresJDBCConnection(JDBCDatabaseConfig config, boolean readOnly) {
		super(config, readOnly);
	}

	public static boolean isPostgresConnection(JDBCConnection connection) {
		return connection instanceof PostgresJDBCConnection;
	}

	@Override
	protected Statement createStatement() throws SQLException {
		Statement statement = super.createStatement();
		statement.setFetchSize(FETCH_SIZE);
		return statement;
	}
}
