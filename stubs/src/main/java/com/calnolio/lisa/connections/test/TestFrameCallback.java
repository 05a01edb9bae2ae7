package com.calnolio.lisa.connections.test;

import java.util.List;

import com.calnolio.lisa.connections.TableSchemaContainer;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.connections.test.TestFrameCallback}.
 * <p>
 * What a connection test frame that lists the tables of a database does with them: whether tables can be taken over
 * ({@link #addTables}), one or several at a time, and where a query tried in a query frame goes.
 */
public interface TestFrameCallback {

	/** @return whether the frame offers to take the selected tables over */
	boolean isAddTableHyperlinkVisible();

	/** @return whether only one table can be selected */
	boolean isSingleSelection();

	/** @return where a query frame opened from the test frame hands its query; null for no query frame */
	QueryFrameCallback getJDBCQueryFrameCallback();

	/** Takes the tables the user selected over. */
	void addTables(List<TableSchemaContainer> tables);

	/**
	 * Stands in for the framework type {@code com.calnolio.lisa.connections.test.TestFrameCallback.QueryFrameCallback}.
	 * <p>
	 * Is told about the query of a query frame (see {@link QueryFrameUpdateCallback}).
	 */
	public interface QueryFrameCallback {
	}

	/**
	 * Stands in for the framework type
	 * {@code com.calnolio.lisa.connections.test.TestFrameCallback.QueryFrameUpdateCallback}.
	 * <p>
	 * Takes the query of a query frame over when the user accepts it.
	 */
	@FunctionalInterface
	public interface QueryFrameUpdateCallback extends QueryFrameCallback {
		void setQuery(String query);
	}
}
