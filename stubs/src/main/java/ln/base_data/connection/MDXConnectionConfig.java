package ln.base_data.connection;

import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;

import ln.base_data.AbstractDataType;
import ln.base_data.DataType;
import ln.base_data.ParameterCategory;

/**
 * Stands in for the framework type {@code ln.base_data.connection.MDXConnectionConfig}.
 * <p>
 * The configuration of a connection for MDX queries (see the OLAP stand-in in {@code com.calnolio.lisa.connections.olap}).
 */
public class MDXConnectionConfig extends JDBCLikeConnectionConfig<MDXConnectionConfig> {
	private static final long serialVersionUID = 1L;

	public static final MDXConnectionConfig NIL = new MDXConnectionConfig(null);

	public static final DataType<MDXConnectionConfig> TYPE = new AbstractDataType<>(305, "MDXConnectionConfig", "Verbindung (MDX)",
			ParameterCategory.CONNECTION, MDXConnectionConfig.class, () -> NIL, s -> new MDXConnectionConfig(decodeSettings(s)));

	private MDXConnectionConfig(java.util.List<String> settings) {
		super(settings);
	}

	/** @return the value for the configuration; NIL for null */
	public static MDXConnectionConfig valueOf(JDBCDatabaseConfig config) {
		return config == null ? NIL : new MDXConnectionConfig(settingsOf(config));
	}

	@Override
	public DataType<MDXConnectionConfig> getDataType() {
		return TYPE;
	}
}
