package com.calnolio.lisa.connections.jdbc;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.connections.jdbc.QueryContext}.
 * <p>
 * A query to run, and whether only its column names and types are wanted (then no rows are fetched).
 */
public final class QueryContext {
	private final String query;
	private final boolean typesAndColumnNamesOnly;

	private QueryContext(String query, boolean typesAndColumnNamesOnly) {
		this.query = query;
		this.typesAndColumnNamesOnly = typesAndColumnNamesOnly;
	}

	/** @return a context that runs the query for its rows */
	public static QueryContext create(String query) {
		return new QueryContext(query, false);
	}

	/** @return a context that asks only for the query's column names and types */
	public static QueryContext createForTypesAndColumnNamesOnly(String query) {
		return new QueryContext(query, true);
	}

	public String getQuery() {
		return query;
	}

	public boolean isTypesAndColumnNamesOnly() {
		return typesAndColumnNamesOnly;
	}

	@Override
	public String toString() {
		return query;
	}
}
