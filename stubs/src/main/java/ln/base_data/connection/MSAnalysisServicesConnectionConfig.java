package ln.base_data.connection;

import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;

import ln.base_data.AbstractDataType;
import ln.base_data.DataType;
import ln.base_data.ParameterCategory;

/**
 * Stands in for the framework type {@code ln.base_data.connection.MSAnalysisServicesConnectionConfig}.
 * <p>
 * The configuration of a connection to Microsoft SQL Server Analysis Services (see the Analysis Services stand-in in {@code com.calnolio.lisa.connections.olap}).
 */
public class MSAnalysisServicesConnectionConfig extends JDBCLikeConnectionConfig<MSAnalysisServicesConnectionConfig> {
	private static final long serialVersionUID = 1L;

	public static final MSAnalysisServicesConnectionConfig NIL = new MSAnalysisServicesConnectionConfig(null);

	public static final DataType<MSAnalysisServicesConnectionConfig> TYPE = new AbstractDataType<>(306, "MSAnalysisServicesConnectionConfig", "Verbindung (MS Analysis Services)",
			ParameterCategory.CONNECTION, MSAnalysisServicesConnectionConfig.class, () -> NIL, s -> new MSAnalysisServicesConnectionConfig(decodeSettings(s)));

	private MSAnalysisServicesConnectionConfig(java.util.List<String> settings) {
		super(settings);
	}

	/** @return the value for the configuration; NIL for null */
	public static MSAnalysisServicesConnectionConfig valueOf(JDBCDatabaseConfig config) {
		return config == null ? NIL : new MSAnalysisServicesConnectionConfig(settingsOf(config));
	}

	/** @return the value of the parts; NIL if all are NIL */
	public static MSAnalysisServicesConnectionConfig valueOf(ln.base_data.text.Name driver, ln.base_data.text.Text url,
			ln.base_data.text.Name user, ln.base_data.text.Name catalog, ln.base_data.text.Password password) {
		java.util.List<String> settings = settingsOf(driver, url, user, password, catalog, ln.base_data.text.Name.NIL);
		return settings == null ? NIL : new MSAnalysisServicesConnectionConfig(settings);
	}

	@Override
	public DataType<MSAnalysisServicesConnectionConfig> getDataType() {
		return TYPE;
	}
}
