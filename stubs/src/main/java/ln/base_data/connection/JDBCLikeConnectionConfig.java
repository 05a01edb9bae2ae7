package ln.base_data.connection;

import java.util.Arrays;
import java.util.List;

import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;

import ln.base_data.text.Name;
import ln.base_data.text.Password;
import ln.base_data.text.Text;

/**
 * The settings that the configurations of connections made through a JDBC driver share: driver class, URL, user,
 * password, catalog and schema. The configuration of such a connection is a {@link JDBCDatabaseConfig}.
 *
 * @param <T> the configuration class itself
 */
public abstract class JDBCLikeConnectionConfig<T> extends AbstractConnectionConfig<T> {
	private static final long serialVersionUID = 1L;

	protected JDBCLikeConnectionConfig(List<String> settings) {
		super(settings);
	}

	/** @return the settings of the configuration, null for null */
	protected static List<String> settingsOf(JDBCDatabaseConfig config) {
		return config == null ? null
				: Arrays.asList(config.getDriverJavaClassName(), config.getUrl(), config.getUserName(),
						config.getPassword(), config.getCatalogName(), config.getSchemaName());
	}

	/** @return the settings of the parts, null if all are NIL */
	protected static List<String> settingsOf(Name driver, Text url, Name user, Password password, Name catalog,
			Name schema) {
		String[] parts = { driver.stringValue(), url.stringValue(), user.stringValue(), password.stringValue(),
				catalog.stringValue(), schema.stringValue() };
		for (String part : parts) {
			if (part != null) {
				return Arrays.asList(parts);
			}
		}
		return null;
	}

	private static String nullIfEmpty(String s) {
		return s == null || s.isEmpty() ? null : s;
	}

	/** @return the configuration as {@link JDBCDatabaseConfig}, null for NIL */
	public JDBCDatabaseConfig getDatabaseConfig() {
		return isNIL() ? null
				: new JDBCDatabaseConfig(nullIfEmpty(setting(0)), nullIfEmpty(setting(1)), nullIfEmpty(setting(2)),
						nullIfEmpty(setting(3)), nullIfEmpty(setting(4)), nullIfEmpty(setting(5)));
	}

	public Text getDriverJavaClassName() {
		return Text.valueOf(setting(0));
	}

	public Text getUrl() {
		return Text.valueOf(setting(1));
	}

	public Name getUser() {
		return Name.safeValueOf(setting(2));
	}

	public Password getPassword() {
		return Password.valueOf(setting(3));
	}

	public Name getCatalog() {
		return Name.safeValueOf(setting(4));
	}

	public Name getScheme() {
		return Name.safeValueOf(setting(5));
	}

	@Override
	public String toString() {
		return isNIL() ? "" : setting(1);
	}
}
