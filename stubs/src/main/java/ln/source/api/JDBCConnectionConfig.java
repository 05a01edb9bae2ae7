package ln.source.api;

import ln.base_data.Data;

/** Stands in for the framework type {@code ln.source.api.JDBCConnectionConfig}: the JDBC connection a script uses. */
public interface JDBCConnectionConfig {
	/** The connection settings as they are stored. */
	Data getConnectionData();

	/** The script view of a stored connection configuration. */
	static JDBCConnectionConfig of(ln.base_data.connection.JDBCConnectionConfig config) {
		return () -> config;
	}
}
