package com.calnolio.lisa.connections.jdbc;

/** Stands in for the framework type {@code com.calnolio.lisa.connections.jdbc.PrimaryKeyInfo}. */
public class PrimaryKeyInfo {
}
