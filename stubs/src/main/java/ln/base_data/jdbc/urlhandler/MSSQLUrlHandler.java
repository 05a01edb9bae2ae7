package ln.base_data.jdbc.urlhandler;

import java.util.EnumMap;
import java.util.Map;

import ln.base_data.jdbc.JDBCDatabase.DatabaseConfigKey;

/**
 * Stands in for the framework type {@code ln.base_data.jdbc.urlhandler.MSSQLUrlHandler}.
 * <p>
 * Reads the settings of a Microsoft SQL Server JDBC URL, of the Microsoft driver
 * ({@code jdbc:sqlserver://host[\instance][:port][;databaseName=db][;encrypt=true]}) or of jTDS
 * ({@code jdbc:jtds:sqlserver://host[:port][/db][;instance=name][;ssl=require]}).
 */
public class MSSQLUrlHandler {

	/** @return host, instance, port, database and SSL as far as the URL gives them; empty for other URLs */
	public Map<DatabaseConfigKey, Object> parseConfigMapFromUrl(String url) {
		Map<DatabaseConfigKey, Object> config = new EnumMap<>(DatabaseConfigKey.class);
		String rest;
		if (url.startsWith("jdbc:sqlserver://")) {
			rest = url.substring("jdbc:sqlserver://".length());
		}
		else if (url.startsWith("jdbc:jtds:sqlserver://")) {
			rest = url.substring("jdbc:jtds:sqlserver://".length());
		}
		else {
			return config;
		}
		String[] parts = rest.split(";");
		String server = parts[0];
		int slash = server.indexOf('/');
		if (slash >= 0) {
			config.put(DatabaseConfigKey.Database, server.substring(slash + 1));
			server = server.substring(0, slash);
		}
		int colon = server.lastIndexOf(':');
		if (colon >= 0) {
			config.put(DatabaseConfigKey.Port, server.substring(colon + 1));
			server = server.substring(0, colon);
		}
		int backslash = server.indexOf('\\');
		if (backslash >= 0) {
			config.put(DatabaseConfigKey.Instance, server.substring(backslash + 1));
			server = server.substring(0, backslash);
		}
		config.put(DatabaseConfigKey.Host, server);
		config.put(DatabaseConfigKey.SSL, Boolean.FALSE);
		for (int i = 1; i < parts.length; i++) {
			int equals = parts[i].indexOf('=');
			if (equals < 0) {
				continue;
			}
			String key = parts[i].substring(0, equals).trim().toLowerCase();
			String value = parts[i].substring(equals + 1).trim();
			switch (key) {
				case "databasename":
				case "database":
					config.put(DatabaseConfigKey.Database, value);
					break;
				case "instancename":
				case "instance":
					config.put(DatabaseConfigKey.Instance, value);
					break;
				case "portnumber":
				case "port":
					config.put(DatabaseConfigKey.Port, value);
					break;
				case "encrypt":
				case "ssl":
					config.put(DatabaseConfigKey.SSL, value.equalsIgnoreCase("true") || value.equalsIgnoreCase("require"));
					break;
				default:
					break;
			}
		}
		return config;
	}
}
