package calnolio.plaf.jre.service.connection;

import java.time.Duration;

import com.calnolio.lisa.web.client.ProxyConfig;

import calnolio.service.connection.ConnectionService;

import ln.base_connection.HTTPConnection;
import ln.base_data.connection.CalnoLioConnectionConfig;

/** Stand-in helper (no framework counterpart known): the {@link ConnectionService} of the Java runtime, registered for {@link java.util.ServiceLoader}. */
public class JREConnectionService implements ConnectionService {
	@Override
	public HTTPConnection createHTTPConnection(String hostWithPort, String sessionID, ProxyConfig proxyConfig) {
		String base = hostWithPort == null ? "" : hostWithPort;
		if (!base.startsWith("http://") && !base.startsWith("https://")) {
			base = "http://" + base;
		}
		return new JREHTTPConnection(base, proxyConfig, null, sessionID, null, null);
	}

	@Override
	public HTTPConnection createHTTPConnection(CalnoLioConnectionConfig config, ProxyConfig proxyConfig) {
		if (config == null || config.isNIL()) {
			throw new IllegalArgumentException("Die Verbindung ist nicht konfiguriert.");
		}
		String host = config.getHost().stringValue();
		int port = config.getPort() == null || config.getPort().isNIL() ? (config.isSSL() ? 443 : 80) : config.getPort().intValue();
		String base = (config.isSSL() ? "https://" : "http://") + host + ":" + port;
		int seconds = config.getTimeout() == null || config.getTimeout().isNIL() ? 0 : config.getTimeout().intValue();
		Duration timeout = seconds > 0 ? Duration.ofSeconds(seconds) : null;
		String user = config.getUser() == null || config.getUser().isNIL() ? null : config.getUser().stringValue();
		String password = config.getPassword() == null || config.getPassword().isNIL() ? null : config.getPassword().stringValue();
		return new JREHTTPConnection(base, proxyConfig, timeout, null, user, password);
	}
}
