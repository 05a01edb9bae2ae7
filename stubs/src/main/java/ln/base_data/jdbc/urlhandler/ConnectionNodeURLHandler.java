package ln.base_data.jdbc.urlhandler;

/**
 * Stands in for the framework type {@code ln.base_data.jdbc.urlhandler.ConnectionNodeURLHandler}.
 * <p>
 * A JDBC URL of the form {@code jdbc:calnolio:connectionnode:<object id>} does not name a database but a connection
 * node of the model, whose configuration is to be used instead.
 */
public final class ConnectionNodeURLHandler {
	/** The start of a URL that refers to a connection node. */
	public static final String URL_PREFIX = "jdbc:calnolio:connectionnode:";

	private ConnectionNodeURLHandler() {
	}

	/** @return the object id of the connection node the URL refers to, or null for any other URL */
	public static Long getConnectionNodeObjectIDFromURLOrNull(String url) {
		if (url == null || !url.startsWith(URL_PREFIX)) {
			return null;
		}
		try {
			return Long.valueOf(url.substring(URL_PREFIX.length()).trim());
		}
		catch (NumberFormatException e) {
			return null;
		}
	}
}
