package com.calnolio.lisa.connections.jdbc;

import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;

import ln.base_data.jdbc.urlhandler.ConnectionNodeURLHandler;

/**
 * Stands in for the framework type
 * {@code com.calnolio.lisa.connections.jdbc.JDBCConnectionNodeExternalAccessManagerUtil}.
 * <p>
 * Resolves configurations whose URL refers to a connection node (see {@link ConnectionNodeURLHandler}).
 */
public final class JDBCConnectionNodeExternalAccessManagerUtil {
	private JDBCConnectionNodeExternalAccessManagerUtil() {
	}

	/** @return the configuration of the referenced connection node, or the given configuration if it refers to none */
	public static JDBCDatabaseConfig checkAndReadConnectionNodeConfig(JDBCDatabaseConfig config) {
		Long objectID = ConnectionNodeURLHandler.getConnectionNodeObjectIDFromURLOrNull(config.getUrl());
		if (objectID == null) {
			return config;
		}
		throw new IllegalArgumentException("Die Verbindung " + objectID + " kann nicht gelesen werden");
	}
}
