package com.calnolio.common.ide.external;

import com.calnolio.lisa.web.client.ProxyConfig;
import com.calnolio.lisa.web.shared.HTTPHost;

import ln.imdb.string.ModelKey;

import calnolio.api.dashboard.fidataaccess.ExternalParameterHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Configuration used by various IDE sub systems when establishing HTTP or other remote communication streams.
 */
public interface EnvironmentConfiguration extends ExternalParameterHandler {

	/**
	 * An empty configuration. 
	 */
	EnvironmentConfiguration EMPTY = new EnvironmentConfiguration() {
		// Every getter here returns null and addExternalParameter discards its input, so callers
		// of EMPTY must handle missing host, proxy, session, model key and user.
		public HTTPHost getHTTPHost() {
			return null;
		}
		
		public ProxyConfig getProxyConfig() {
			return null;
		}

		public String getSessionID() {
			return null;
		}

		public ModelKey getModelKey() {
			return null;
		}

		@Override
		@Nullable
		public <T> T getExternalParameter(@NotNull String parameter) {
			return null;
		}

		@Override
		public void addExternalParameter(@NotNull String parameter, @NotNull Object value) {
		}

		@Override
		@Nullable
		public String getUserName() {
			return null;
		}
	};

	/**
	 * Gets the target host information to connect to.
	 */
	HTTPHost getHTTPHost();
	
	/**
	 * Gets the proxy configuration used by the environment
	 */
	ProxyConfig getProxyConfig();
	
	/**
	 * @return the sessionID
	 */
	String getSessionID();

	/**
	 * @return the modelkey of the model this environment is related to
	 */
	ModelKey getModelKey();

	/**
	 * @return the name of the current user or <code>null</code>
	 */
	@Nullable
	String getUserName();

}
