/*
 * Base-class pieces for testing an MDX statement: it picks a query frame from the type of the
 * statement's connection node and fills the statement's placeholders before the frame opens. A
 * CalnoLio MDX connection gets the private MDXQueryFrame, which reads host, model key and session
 * ID from the IDE's environment configuration and opens a JDBC connection through an XMLA driver.
 * A plain MDX connection reuses the JDBC query frame, configured from the database config stored
 * in the connection field node. Any other connection type, or a missing connection field, ends in
 * a ScriptExecutionException, which the inherited execute shows as an error dialog.
 */
package com.calnolio.common.ide.sections.pipeline.provider;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.external.EnvironmentConfiguration;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.connections.ConnectionNode;
import com.calnolio.common.ide.nodes.connections.CalnoLioMDXConnectionNode;
import com.calnolio.common.ide.nodes.connections.MDXConnectionNode;
import com.calnolio.common.ide.nodes.pipeline.provider.StatementContainingNode;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.lisa.connections.jdbc.JDBCConnection;
import com.calnolio.lisa.connections.jdbc.JDBCConnectionFactory;
import com.calnolio.lisa.connections.jdbc.JDBCResultSet;
import com.calnolio.lisa.connections.jdbc.QueryContext;
import com.calnolio.lisa.connections.jdbc.test.JDBCQueryFrame;
import com.calnolio.lisa.connections.test.AbstractQueryFrame;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.web.shared.HTTPHost;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.lisa.widgets.textarea.SyntaxTextAreaType;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.imdb.string.ModelKey;
import ln.source.api.ScriptExecutionException;
import ln.ui_x.XWindow;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;

/**
 * Shows a Frame which contains additional controls to create a (MDX-)query and display its result.
 */
public class TestMDXQueryAction extends TestQueryAction
{
	/**
	 * Holds the same object as the inherited ideContext field.
	 */
	private final IDEContext context;

	/**
	 * Constructor.
	 *
	 * @param ideContext IDE context for the action
	 * @param statementNode The node which contains the query to be tested
	 */
	public TestMDXQueryAction(IDEContext ideContext, @NotNull final StatementContainingNode statementNode)
	{
		super(ideContext, statementNode);
		context = ideContext;
	}

	@Override
	@NotNull
	protected AbstractQueryFrame createQueryFrame(ConnectionNode connectionNode, IDEFieldNode connectionFieldNode) throws ScriptExecutionException 
	{
		// A CalnoLio MDX node is tested against the current server session, so it needs no
		// connection field; this check must stay before the plain MDX branch in case
		// CalnoLioMDXConnectionNode is a subtype of MDXConnectionNode.
		if (connectionNode instanceof CalnoLioMDXConnectionNode) 
			return new MDXQueryFrame(context, context.getXWindow(), (CalnoLioMDXConnectionNode) connectionNode);
	
		else if (connectionNode instanceof MDXConnectionNode)
		{
			// Only the plain MDX branch needs the connection field. Without one, the German hint
			// is thrown and shown by the error dialog in execute, so the frame never opens.
			if(connectionFieldNode == null) throw new ScriptExecutionException(UIText.DE("Bitte geben Sie f\u00fcr die Verbindung eine Verbindungsinformation an!"));
			// The field's Java object must be a JDBCDatabaseConfig. Any other type makes the cast
			// throw ClassCastException, which execute does not catch.
			JDBCDatabaseConfig databaseConfig = (JDBCDatabaseConfig) DataUtil.getJavaObject(connectionFieldNode.getValue());
			return JDBCQueryFrame.create(context, context.getXWindow(), databaseConfig);
		}
		else
			throw new ScriptExecutionException(Text.valueOf("no valid connection for mdx queries: " + connectionNode.getClass().getName()));
	}

	@Override
	protected String createQuery(final String queryString, final NodeResolver nodeResolver, final DataProvider dataProvider) throws ScriptExecutionException
	{
		// Placeholders are replaced without a data converter, the same way the SQL variant does
		// it.
		return statementNode.getPlaceholderSupport().replace(queryString, nodeResolver, dataProvider);
	}

	/**
	 * Query frame for CalnoLio MDX nodes that runs queries against the server of the current IDE
	 * session instead of a configured database. The label getters below supply its German
	 * captions.
	 */
	private static class MDXQueryFrame extends AbstractQueryFrame<JDBCConnection>
	{

		private final IDEContext ideContext;
		private final CalnoLioMDXConnectionNode connectionNode;

		private MDXQueryFrame(final IDEContext ideContext, final XWindow parentWindow, final CalnoLioMDXConnectionNode connectionNode)
		{
			// buildServerUrl is static because the super call must run before the fields are
			// assigned. The editor uses SQL syntax highlighting.
			super(ideContext, UIText.DE("MDX-Abfrage"), parentWindow, buildServerUrl(ideContext), SyntaxTextAreaType.SQL);
			this.ideContext = ideContext;
			this.connectionNode = connectionNode;
		}

		@NotNull
		protected Data getCancelText()
		{
			return UIText.DE("MDX-Abfrage abbrechen");
		}

		@NotNull
		protected UIText getNewQueryText()
		{
			return UIText.DE("MDX-Abfrage hinzuf\u00fcgen");
		}

		@NotNull
		protected UIText getUpdateQueryText()
		{
			return UIText.DE("MDX-Abfrage \u00fcbernehmen");
		}

		@NotNull
		protected Data getInputAreaCaption()
		{
			return UIText.DE("MDX-Abfrage:");
		}

		@NotNull
		protected Data getErrorResultText()
		{
			return UIText.DE("Fehler beim Ausf\u00fchren der MDX-Abfrage!");
		}

		@NotNull
		protected Data getGoText()
		{
			return UIText.DE("MDX-Abfrage ausf\u00fchren");
		}

		@Override
		protected JDBCConnection createConnection()
		{
			// The environment configuration is read again on every call, so each new connection
			// picks up the current host, session and model. For host H and model M the URL is
			// "jdbc:calnolio:server:H/xmla/database=M"; a missing host or model key is formatted
			// as the text "null".
			EnvironmentConfiguration config = ideContext.getExternalAccessManager().getEnvironmentConfiguration();
			String serverHost = getServerHost(config);
			String sessionID = config.getSessionID();
			String modelName = getModelKeyName(config);
			JDBCDatabaseConfig databaseConfig = new JDBCDatabaseConfig("com.calnolio.lisa.connections.olap.ln.as.XMLADriver",
							String.format("jdbc:calnolio:server:%s/xmla/database=%s", serverHost, modelName), sessionID);
			// The catalog comes from the connection node's virtual database name, not from the
			// model key in the URL.
			databaseConfig.setCatalogName(connectionNode.getVirtualDatabaseName().stringValue());
			return JDBCConnectionFactory.createConnection(databaseConfig);
		}

		@Override
		protected JDBCResultSet executeQuery(final JDBCConnection connection, final String query) throws Exception
		{
			// ProcessLogger.EMPTY is passed, so no progress is logged while the query runs.
			return connection.executeQuery(ProcessLogger.EMPTY, QueryContext.create(query));
		}

		private static String buildServerUrl(final IDEContext ideContext)
		{
			EnvironmentConfiguration config = ideContext.getExternalAccessManager().getEnvironmentConfiguration();
			String serverHost = getServerHost(config);
			String modelName = getModelKeyName(config);
			// Uses the same format as createConnection, so the two must be changed together.
			return String.format("jdbc:calnolio:server:%s/xmla/database=%s", serverHost, modelName);
		}

		private static String getServerHost(final EnvironmentConfiguration config)
		{
			HTTPHost httpHost = config.getHTTPHost();
			// Returns null when no HTTP host is configured.
			return httpHost == null ? null : httpHost.getURL();
		}

		private static String getModelKeyName(final EnvironmentConfiguration config)
		{
			ModelKey modelKey = config.getModelKey();
			// Returns null when no model key is configured.
			return modelKey == null ? null : modelKey.toString();
		}
	}
}
