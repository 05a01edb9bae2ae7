package ln.base_data.connection;

import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;

import ln.base_data.AbstractDataType;
import ln.base_data.DataType;
import ln.base_data.ParameterCategory;

/**
 * Stands in for the framework type {@code ln.base_data.connection.JDBCConnectionConfig}.
 * <p>
 * The configuration of a database connection through a JDBC driver.
 */
public class JDBCConnectionConfig extends JDBCLikeConnectionConfig<JDBCConnectionConfig> {
	private static final long serialVersionUID = 1L;

	public static final JDBCConnectionConfig NIL = new JDBCConnectionConfig(null);

	public static final DataType<JDBCConnectionConfig> TYPE = new AbstractDataType<>(300, "JDBCConnectionConfig", "Verbindung (JDBC)",
			ParameterCategory.CONNECTION, JDBCConnectionConfig.class, () -> NIL, s -> new JDBCConnectionConfig(decodeSettings(s)));

	private JDBCConnectionConfig(java.util.List<String> settings) {
		super(settings);
	}

	/** @return the value for the configuration; NIL for null */
	public static JDBCConnectionConfig valueOf(JDBCDatabaseConfig config) {
		return config == null ? NIL : new JDBCConnectionConfig(settingsOf(config));
	}

	@Override
	public DataType<JDBCConnectionConfig> getDataType() {
		return TYPE;
	}
}
