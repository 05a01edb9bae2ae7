package com.calnolio.lisa.web.client;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.web.client.ProxyConfig}.
 * <p>
 * How connections go through a proxy: {@link #MODE_NONE} directly, {@link #MODE_CUSTOM} through the given host and port
 * (optionally with user and password), {@link #MODE_SYSTEM} as the system (browser) settings say.
 */
public final class ProxyConfig {

	/** Direct connections. */
	public static final byte MODE_NONE = 0;
	/** Through the configured host and port. */
	public static final byte MODE_CUSTOM = 2;
	/** As the system's (browser's) proxy settings say. */
	public static final byte MODE_SYSTEM = 3;

	/** Direct connections, no proxy. */
	public static final ProxyConfig NO_PROXY = new ProxyConfig(MODE_NONE, null, 0, false, null, null);

	private final byte mode;
	private final String host;
	private final int port;
	private final boolean authentication;
	private final String user;
	private final String password;

	public ProxyConfig(byte mode, String host, int port, boolean authentication, String user, String password) {
		this.mode = mode;
		this.host = host;
		this.port = port;
		this.authentication = authentication;
		this.user = user;
		this.password = password;
	}

	/**
	 * @return the JVM's proxy settings: {@code https.proxyHost}/{@code https.proxyPort} (or the {@code http.} ones) as
	 *         custom proxy; {@code java.net.useSystemProxies=true} as system settings; otherwise no proxy
	 */
	public static ProxyConfig fromSystemProperties() {
		for (String scheme : new String[] { "https", "http" }) {
			String host = System.getProperty(scheme + ".proxyHost");
			if (host != null && !host.isBlank()) {
				int port = Integer.getInteger(scheme + ".proxyPort", "https".equals(scheme) ? 443 : 80);
				return new ProxyConfig(MODE_CUSTOM, host, port, false, null, null);
			}
		}
		return Boolean.getBoolean("java.net.useSystemProxies") ? new ProxyConfig(MODE_SYSTEM, null, 0, false, null, null)
				: NO_PROXY;
	}

	public byte getMode() {
		return mode;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public boolean isAuthentication() {
		return authentication;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	/** @return the proxy selection for Java's HTTP clients */
	public ProxySelector toProxySettings() {
		switch (mode) {
		case MODE_CUSTOM:
			return ProxySelector.of(new InetSocketAddress(host, port));
		case MODE_SYSTEM:
			return ProxySelector.getDefault();
		default:
			return new ProxySelector() {
				@Override
				public List<Proxy> select(URI uri) {
					return List.of(Proxy.NO_PROXY);
				}

				@Override
				public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
					// direct connections have no proxy to give up
				}
			};
		}
	}
}
