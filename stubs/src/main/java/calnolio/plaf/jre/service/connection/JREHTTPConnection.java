package calnolio.plaf.jre.service.connection;

import java.net.http.HttpRequest;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;

import com.calnolio.lisa.web.client.ProxyConfig;

/** Stand-in helper (no framework counterpart known): the HTTP connection {@link JREConnectionService} makes: with the session cookie of the login, or with the user and password of a configuration (HTTP basic authentication). */
public class JREHTTPConnection extends AbstractJREHTTPConnection {
	private final String sessionID;
	private final String user;
	private final String password;

	public JREHTTPConnection(String baseURL, ProxyConfig proxyConfig, Duration timeout, String sessionID, String user, String password) {
		super(baseURL, proxyConfig, timeout);
		this.sessionID = sessionID;
		this.user = user;
		this.password = password;
	}

	@Override
	protected void authenticate(HttpRequest.Builder request) {
		if (sessionID != null && !sessionID.isEmpty()) {
			request.header("Cookie", "JSESSIONID=" + sessionID);
		}
		if (user != null && !user.isEmpty()) {
			String credentials = user + ":" + (password == null ? "" : password);
			request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
		}
	}
}
