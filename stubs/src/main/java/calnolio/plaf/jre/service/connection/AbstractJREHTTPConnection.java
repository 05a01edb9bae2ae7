package calnolio.plaf.jre.service.connection;

/** Stands in for the framework type {@code calnolio.plaf.jre.service.connection.AbstractJREHTTPConnection}. */
public class AbstractJREHTTPConnection {

	/** Stands in for the framework type {@code calnolio.plaf.jre.service.connection.AbstractJREHTTPConnection.RQLResourceNotFoundIOException}. */
	public static class RQLResourceNotFoundIOException extends java.lang.RuntimeException {
	}
}
