package com.calnolio.lisa.jdbc;

import java.sql.JDBCType;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.jdbc.JDBCTypes}.
 * <p>
 * Names of the SQL type codes of {@link java.sql.Types}.
 */
public final class JDBCTypes {
	private JDBCTypes() {
	}

	/** @return the name of the type code, e.g. "VARCHAR" for {@link java.sql.Types#VARCHAR}; the number if unknown */
	public static String getTypeName(int sqlType) {
		try {
			return JDBCType.valueOf(sqlType).getName();
		}
		catch (IllegalArgumentException e) {
			return String.valueOf(sqlType);
		}
	}
}
