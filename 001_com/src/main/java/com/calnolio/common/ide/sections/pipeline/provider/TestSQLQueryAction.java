/*
 * Tests an SQL statement by opening the JDBC query frame on the database config stored in the
 * connection's field node. Placeholders are filled by the node's placeholder support without a
 * data converter.
 */
package com.calnolio.common.ide.sections.pipeline.provider;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.connections.ConnectionNode;
import com.calnolio.common.ide.nodes.pipeline.provider.StatementContainingNode;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.lisa.connections.jdbc.test.JDBCQueryFrame;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;

import ln.base_data.i18n.UIText;
import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;

/**
 * Shows a Frame which contains additional controls to create a (SQL-)query and display its result.
 */
public class TestSQLQueryAction extends TestQueryAction
{

	/**
	 * Constructor.
	 *
	 * @param ideContext IDE context for the action
	 * @param statementNode The node which contains the query to be tested
	 */
	public TestSQLQueryAction(IDEContext ideContext, @NotNull final StatementContainingNode statementNode)
	{
		super(ideContext, statementNode);
	}

	@NotNull
	@Override
	protected JDBCQueryFrame createQueryFrame(ConnectionNode connectionNode, IDEFieldNode connectionFieldNode)
			throws ScriptExecutionException
	{
		// A connection without a connection field cannot be tested. The thrown message is shown as
		// an error dialog by execute.
		if(connectionFieldNode == null) throw new ScriptExecutionException(UIText.DE("Bitte geben Sie f\u00fcr die Verbindung eine Verbindungsinformation an!"));
		// Precondition: the field's Java object is a JDBCDatabaseConfig. Otherwise the cast throws
		// ClassCastException, which execute does not catch.
		JDBCDatabaseConfig databaseConfig = (JDBCDatabaseConfig) DataUtil.getJavaObject(connectionFieldNode.getValue());
		return JDBCQueryFrame.create(ideContext, ideContext.getXWindow(), databaseConfig);
	}

	@Override
	protected String createQuery(final String queryString,
					final NodeResolver nodeResolver,
					final DataProvider dataProvider) throws ScriptExecutionException
	{
		// Unlike the RQL variant, no data converter is passed, so values are inserted using the
		// placeholder support's own handling.
		return statementNode.getPlaceholderSupport().replace(queryString, nodeResolver, dataProvider);
	}
}
