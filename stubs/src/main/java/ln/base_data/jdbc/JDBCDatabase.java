package ln.base_data.jdbc;

import java.util.Map;

/**
 * Stands in for the framework type {@code ln.base_data.jdbc.JDBCDatabase}.
 * <p>
 * A kind of database server with its JDBC driver class and the form of its URL, built from settings such as host and
 * database ({@link DatabaseConfigKey}).
 */
public class JDBCDatabase {

	/** A setting of a database URL. */
	public enum DatabaseConfigKey {
		Host, Port, Instance, Database, SSL;
	}

	/**
	 * Microsoft SQL Server Analysis Services 2012, reached through the Analysis Services stand-in of
	 * {@code com.calnolio.lisa.connections.olap} (no such server can be had here).
	 */
	public static final JDBCDatabase MSSSAS2012_Data_Provider = new JDBCDatabase(
			"com.calnolio.lisa.connections.olap.ln.as.AS2012Driver", "jdbc:calnolio:as:2012://");

	private final String driverString;
	private final String urlPrefix;

	private JDBCDatabase(String driverString, String urlPrefix) {
		this.driverString = driverString;
		this.urlPrefix = urlPrefix;
	}

	/** @return the driver class name */
	public String getDriverString() {
		return driverString;
	}

	/**
	 * @return the URL for the settings: host, optional {@code \instance} and {@code :port}, then {@code ;database=}
	 *         and {@code ;ssl=true} when given
	 */
	public String buildUrlString(Map<DatabaseConfigKey, Object> config) {
		StringBuilder url = new StringBuilder(urlPrefix);
		Object host = config.get(DatabaseConfigKey.Host);
		url.append(host == null ? "" : host);
		Object instance = config.get(DatabaseConfigKey.Instance);
		if (instance != null && !instance.toString().isEmpty()) {
			url.append('\\').append(instance);
		}
		Object port = config.get(DatabaseConfigKey.Port);
		if (port != null && !port.toString().isEmpty()) {
			url.append(':').append(port);
		}
		Object database = config.get(DatabaseConfigKey.Database);
		if (database != null && !database.toString().isEmpty()) {
			url.append(";database=").append(database);
		}
		if (Boolean.TRUE.equals(config.get(DatabaseConfigKey.SSL))) {
			url.append(";ssl=true");
		}
		return url.toString();
	}
}
