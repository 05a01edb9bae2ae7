/*
 * Supplies the shared HTTP connector base with the URL, user, password and timeout of one fixed
 * HTTP connection configuration; the container passed to getDatabaseSourceURL is not used.
 */
package com.calnolio.common.dom.script.elements.providers.text.filesource.http;

import ln.base_data.connection.HTTPConnectionConfig;
import ln.base_data.text.Name;
import ln.base_data.text.Password;

public final class HTTPFileSourceConnector extends AbstractHttpFileSourceConnector<HTTPFileSourceContainer> {

	private final HTTPConnectionConfig httpConnectionConfig;

	public HTTPFileSourceConnector(HTTPConnectionConfig httpConnectionConfig) {
		this.httpConnectionConfig = httpConnectionConfig;
	}

	@Override
	protected String getDatabaseSourceURL(HTTPFileSourceContainer container) {
		return httpConnectionConfig.getUri().stringValue();
	}

	@Override
	protected Password getPassword() {
		return httpConnectionConfig.getPassword();
	}

	@Override
	protected Name getUser() {
		return httpConnectionConfig.getUser();
	}

	@Override
	int getTimeoutSeconds() {
		// The configured timeout is narrowed to an int number of seconds.
		return httpConnectionConfig.getTimeoutInSeconds().intValue();
	}

}
