package ln.source.api;

import ln.base_data.Data;

/** Stands in for the framework type {@code ln.source.api.SMTPConnectionConfig}: the mail server connection a script uses. */
public interface SMTPConnectionConfig {
	/** The connection settings as they are stored. */
	Data getConnectionData();

	/** The script view of a stored connection configuration. */
	static SMTPConnectionConfig of(ln.base_data.connection.SMTPConnectionConfig config) {
		return () -> config;
	}
}
