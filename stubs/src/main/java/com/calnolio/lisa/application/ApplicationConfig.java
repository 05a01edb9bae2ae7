package com.calnolio.lisa.application;

import com.calnolio.lisa.web.client.ProxyConfig;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.application.ApplicationConfig}.
 * <p>
 * The configuration of the running application: the proxies for web connections and for connections to the platform's
 * servers. Both start as the JVM's proxy settings ({@link ProxyConfig#fromSystemProperties()}); the application may
 * set others.
 */
public final class ApplicationConfig {

	private static final ApplicationConfig INSTANCE = new ApplicationConfig();

	private volatile ProxyConfig webProxyConfig = ProxyConfig.fromSystemProperties();
	private volatile ProxyConfig lnProxyConfig = ProxyConfig.fromSystemProperties();

	private ApplicationConfig() {
	}

	public static ApplicationConfig get() {
		return INSTANCE;
	}

	/** @return the proxy for web (HTTP) connections */
	public ProxyConfig getWebProxyConfig() {
		return webProxyConfig;
	}

	public void setWebProxyConfig(ProxyConfig webProxyConfig) {
		this.webProxyConfig = webProxyConfig;
	}

	/** @return the proxy for connections to the platform's servers */
	public ProxyConfig getLnProxyConfig() {
		return lnProxyConfig;
	}

	public void setLnProxyConfig(ProxyConfig lnProxyConfig) {
		this.lnProxyConfig = lnProxyConfig;
	}
}
