package com.calnolio.lisa.connections.olap;

/** Stands in for the framework type {@code com.calnolio.lisa.connections.olap.OLAPConnection}. */
public class OLAPConnection extends com.calnolio.lisa.connections.jdbc.JDBCConnection {
	protected OLAPConnection(com.calnolio.lisa.jdbc.JDBCDatabaseConfig config) {
		super(config, false);
	}
}
