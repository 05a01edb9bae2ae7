package ln.source.api;

import ln.base_data.Data;

/** Stands in for the framework type {@code ln.source.api.ExcelConnectionConfig}: the Excel connection a script uses. */
public interface ExcelConnectionConfig {
	/** The connection settings as they are stored. */
	Data getConnectionData();

	/** The script view of a stored connection configuration. */
	static ExcelConnectionConfig of(ln.base_data.connection.ExcelConnectionConfig config) {
		return () -> config;
	}
}
