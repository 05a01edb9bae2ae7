package calnolio.service.connection;

import com.calnolio.lisa.web.client.ProxyConfig;

import ln.base_connection.HTTPConnection;
import ln.base_data.connection.CalnoLioConnectionConfig;

/**
 * Stands in for the framework type {@code calnolio.service.connection.ConnectionService}: makes HTTP connections to
 * CalnoLio servers; the implementation is found with {@link java.util.ServiceLoader} (in this build:
 * {@code calnolio.plaf.jre.service.connection.JREConnectionService}).
 */
public interface ConnectionService {
	/** A connection to the server the client runs in, by its host (with port) and the session of the login. */
	HTTPConnection createHTTPConnection(String hostWithPort, String sessionID, ProxyConfig proxyConfig);

	/** A connection as configured (host, port, SSL, time-out, user). */
	HTTPConnection createHTTPConnection(CalnoLioConnectionConfig config, ProxyConfig proxyConfig);
}
