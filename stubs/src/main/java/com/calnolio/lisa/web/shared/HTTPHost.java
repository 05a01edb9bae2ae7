package com.calnolio.lisa.web.shared;

import java.util.Objects;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.web.shared.HTTPHost}.
 * <p>
 * A web server: scheme, host name and port.
 */
public final class HTTPHost {

	private final boolean secure;
	private final String host;
	private final int port;

	public HTTPHost(boolean secure, String host, int port) {
		this.secure = secure;
		this.host = Objects.requireNonNull(host, "host");
		this.port = port;
	}

	public boolean isSecure() {
		return secure;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	/** @return the server's base URL, e.g. {@code https://server:8443}; the scheme's default port is left out */
	public String getURL() {
		String scheme = secure ? "https" : "http";
		boolean defaultPort = port <= 0 || secure && port == 443 || !secure && port == 80;
		return scheme + "://" + host + (defaultPort ? "" : ":" + port);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof HTTPHost && ((HTTPHost) o).secure == secure && ((HTTPHost) o).host.equals(host)
				&& ((HTTPHost) o).port == port;
	}

	@Override
	public int hashCode() {
		return Objects.hash(secure, host, port);
	}

	@Override
	public String toString() {
		return getURL();
	}
}
