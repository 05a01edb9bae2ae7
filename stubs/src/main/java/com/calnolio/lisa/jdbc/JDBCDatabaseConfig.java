package com.calnolio.lisa.jdbc;

/** Stands in for the framework type {@code com.calnolio.lisa.jdbc.JDBCDatabaseConfig}. */
public class JDBCDatabaseConfig {
}
