package com.calnolio.lisa.connections.olap;

import com.calnolio.lisa.connections.jdbc.impl.ASConnection;
import com.calnolio.lisa.connections.jdbc.impl.XMLAConnection;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.connections.olap.OLAPConnectionFactory}.
 * <p>
 * Creates connections to OLAP servers (all served by the OLAP stand-in, see {@link OLAPConnection}): URLs starting
 * {@code jdbc:calnolio:as:} are Analysis Services, {@code jdbc:calnolio:server:} XMLA servers.
 */
public final class OLAPConnectionFactory {
	private OLAPConnectionFactory() {
	}

	public static OLAPConnection createConnection(JDBCDatabaseConfig config) throws UnknownURLException {
		String url = config.getUrl();
		if (url != null && url.startsWith("jdbc:calnolio:as:")) {
			return new ASConnection(config);
		}
		if (url != null && url.startsWith("jdbc:calnolio:server:")) {
			return new XMLAConnection(config);
		}
		throw new UnknownURLException("Die URL '" + url + "' gehört zu keinem bekannten OLAP-Server");
	}

	/** @return whether the URL is one of an OLAP server */
	public static boolean isOLAPUrl(String url) {
		return url != null && (url.startsWith("jdbc:calnolio:as:") || url.startsWith("jdbc:calnolio:server:"));
	}
}
