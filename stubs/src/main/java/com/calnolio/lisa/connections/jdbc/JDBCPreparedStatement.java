package com.calnolio.lisa.connections.jdbc;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import ln.base_data.Data;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.connections.jdbc.JDBCPreparedStatement}.
 * <p>
 * A prepared SQL statement whose parameters are set from data values, by 0-based index.
 */
public class JDBCPreparedStatement {
	private final PreparedStatement statement;

	JDBCPreparedStatement(PreparedStatement statement) {
		this.statement = statement;
	}

	/** Sets the parameter with the 0-based index; NIL sets SQL NULL. */
	public void setData(int index, Data<?> value) throws SQLException {
		SqlTypes.write(statement, index + 1, value);
	}

	/** Runs the statement with the parameters set. */
	public boolean execute() throws SQLException {
		return statement.execute();
	}

	/** Adds the parameters set to the batch. */
	public void addToBatch() throws SQLException {
		statement.addBatch();
	}

	/** Runs the batch. @return the update counts */
	public int[] executeBatch() throws SQLException {
		return statement.executeBatch();
	}

	public void close() throws SQLException {
		statement.close();
	}
}
