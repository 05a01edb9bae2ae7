package ln.base_data.connection;

import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;

import ln.base_data.AbstractDataType;
import ln.base_data.DataType;
import ln.base_data.ParameterCategory;

/**
 * Stands in for the framework type {@code ln.base_data.connection.OLAPConnectionConfig}.
 * <p>
 * The configuration of a connection to an OLAP server (an XMLA server; see the OLAP stand-in in {@code com.calnolio.lisa.connections.olap}).
 */
public class OLAPConnectionConfig extends JDBCLikeConnectionConfig<OLAPConnectionConfig> {
	private static final long serialVersionUID = 1L;

	public static final OLAPConnectionConfig NIL = new OLAPConnectionConfig(null);

	public static final DataType<OLAPConnectionConfig> TYPE = new AbstractDataType<>(302, "OLAPConnectionConfig", "Verbindung (OLAP)",
			ParameterCategory.CONNECTION, OLAPConnectionConfig.class, () -> NIL, s -> new OLAPConnectionConfig(decodeSettings(s)));

	private OLAPConnectionConfig(java.util.List<String> settings) {
		super(settings);
	}

	/** @return the value for the configuration; NIL for null */
	public static OLAPConnectionConfig valueOf(JDBCDatabaseConfig config) {
		return config == null ? NIL : new OLAPConnectionConfig(settingsOf(config));
	}

	@Override
	public DataType<OLAPConnectionConfig> getDataType() {
		return TYPE;
	}
}
