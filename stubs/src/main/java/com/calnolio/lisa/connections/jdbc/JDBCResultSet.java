package com.calnolio.lisa.connections.jdbc;

import java.sql.SQLException;

import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.MutableInputDataRow;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.connections.jdbc.JDBCResultSet}.
 * <p>
 * Rows read one after the other: {@link #next()} moves to the next row, {@code fillDataRow} copies its values into a
 * row by column name.
 */
public interface JDBCResultSet {

	/** @return the columns of the rows */
	DataRowMetaData getDataRowMetaData();

	/** @return false when there are no more rows */
	boolean next() throws SQLException;

	/** Copies the values of the current row into the row. */
	void fillDataRow(MutableInputDataRow row) throws SQLException;

	/** Copies the values of the current row into the output row, for the columns of the same name. */
	default void fillDataRow(OutputDataRow row) throws SQLException {
		MutableInputDataRow current = new MutableInputDataRow(getDataRowMetaData());
		fillDataRow(current);
		row.load(current);
	}

	void close() throws SQLException;
}
