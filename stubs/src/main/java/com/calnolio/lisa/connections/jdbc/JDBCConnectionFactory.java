package com.calnolio.lisa.connections.jdbc;

import com.calnolio.lisa.connections.jdbc.impl.PostgresJDBCConnection;
import com.calnolio.lisa.connections.olap.OLAPConnectionFactory;
import com.calnolio.lisa.connections.olap.UnknownURLException;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.connections.jdbc.JDBCConnectionFactory}.
 * <p>
 * Creates (unopened) JDBC connections for a configuration; URLs of OLAP servers give connections to the OLAP
 * stand-in (see {@link OLAPConnectionFactory}).
 */
public final class JDBCConnectionFactory {
	private JDBCConnectionFactory() {
	}

	public static JDBCConnection createConnection(JDBCDatabaseConfig config) {
		return createConnection(config, false);
	}

	/** @param readOnly whether the connection is opened read-only */
	public static JDBCConnection createConnection(JDBCDatabaseConfig config, boolean readOnly) {
		String url = config.getUrl();
		if (OLAPConnectionFactory.isOLAPUrl(url)) {
			try {
				return OLAPConnectionFactory.createConnection(config);
			}
			catch (UnknownURLException e) {
				throw new IllegalArgumentException(e.getMessage(), e);
			}
		}
		if (url != null && url.startsWith("jdbc:postgresql:")) {
			return new PostgresJDBCConnection(config, readOnly);
		}
		return new JDBCConnection(config, readOnly);
	}

	/** @return whether the URL is one of a Microsoft SQL Server driver */
	public static boolean isMsSqlUrl(String url) {
		return url != null && (url.startsWith("jdbc:sqlserver:") || url.startsWith("jdbc:jtds:sqlserver:"));
	}
}
