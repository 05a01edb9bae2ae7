package com.calnolio.common.dom.script.elements.transformers.csv.http;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import ln.base_data.connection.CalnoLioConnectionConfig;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.base_data.text.Password;
import ln.base_encode.URIEncodings;
import ln.base_util.StringUtil;
import ln.source.api.ScriptExecutionException;

/**
 * Writes files to a CalnoLio database over its HTTP file interface
 * ({@code <server>/file/<database>/<action>}, e.g. {@code writeFacts}). A local connection uses the
 * server, database and session of the running application (taken from the execution
 * properties); otherwise the configured server, database and login are used.
 */
public final class LNDatabaseFileTargetConnector extends AbstractHttpFileTargetConnector<LNDatabaseFileTargetContainer> {

	private final CalnoLioConnectionConfig connectionConfig;
	private final boolean localConnection;
	private final int timeoutSeconds;

	public LNDatabaseFileTargetConnector(CalnoLioConnectionConfig connectionConfig, boolean localConnection, int timeoutSeconds) {
		this.connectionConfig = connectionConfig;
		this.localConnection = localConnection;
		this.timeoutSeconds = timeoutSeconds;
	}

	@Override
	protected String getDatabaseTargetURL(LNDatabaseFileTargetContainer container) throws ScriptExecutionException {
		String server;
		String database;
		if (localConnection) {
			server = container.getHttpHostWithPort();
			database = container.getDatabaseName();
		} else {
			server = (connectionConfig.isSSL() ? "https://" : "http://") + connectionConfig.getHost().stringValue() + ':' + connectionConfig.getPort().intValue();
			database = connectionConfig.getDatabase().stringValue();
		}
		if (StringUtil.isEmpty(server) || StringUtil.isEmpty(database)) {
			throw new ScriptExecutionException(UIText.DE("Die Verbindung zum CalnoLio-Server ist nicht konfiguriert!"));
		}
		// A local host may come without a scheme; plain HTTP is used then.
		if (!server.contains("://")) {
			server = "http://" + server;
		}
		String url = server + "/file/" + URIEncodings.encode(URIEncodings.URIPart.PATH_SEGMENT, database) + '/' + container.getDatabaseActionType();
		// The application's session authenticates a local connection.
		if (localConnection && !StringUtil.isEmpty(container.getSessionId())) {
			url = url + "?sessionID=" + URLEncoder.encode(container.getSessionId(), StandardCharsets.UTF_8);
		}
		return url;
	}

	@Override
	protected Password getPassword() {
		// A local connection sends no credentials; only the session ID in the URL identifies it.
		return localConnection ? Password.NIL : connectionConfig.getPassword();
	}

	@Override
	protected Name getUser() {
		return localConnection ? Name.NIL : connectionConfig.getUser();
	}

	@Override
	int getTimeout() {
		return timeoutSeconds;
	}
}
