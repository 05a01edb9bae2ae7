package com.calnolio.lisa.connections.jdbc.test;

/** Stands in for the framework type {@code com.calnolio.lisa.connections.jdbc.test.JDBCTestFrame}. */
public class JDBCTestFrame {
}
