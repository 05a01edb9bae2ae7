package com.calnolio.common.ide.sections.pipeline.provider;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.connections.ConnectionNode;
import com.calnolio.common.ide.nodes.connections.CalnoLioRQLConnectionNode;
import com.calnolio.common.ide.nodes.pipeline.provider.StatementContainingNode;
import com.calnolio.common.ide.nodes.rest.util.URIUtil;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.util.ResQueryFrame;

import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;

/**
 * Shows a Frame which contains additional controls to create a (RQL-)query and display its result.
 */
public class TestRQLQueryAction extends TestQueryAction
{
	private final IDEContext context;

	/**
	 * Constructor.
	 *
	 * @param ideContext context for the action
	 * @param statementNode The node which contains the query to be tested
	 */
	public TestRQLQueryAction(IDEContext ideContext, @NotNull final StatementContainingNode statementNode)
	{
		super(ideContext, statementNode);
		context = ideContext;
	}

	@NotNull
	@Override
	protected ResQueryFrame createQueryFrame(ConnectionNode connectionNode, IDEFieldNode connectionFieldNode)
	{
		// The cast assumes this action is only used with RQL connection nodes; any other node
		// fails with ClassCastException.
		CalnoLioRQLConnectionNode rqlConnectionNode = (CalnoLioRQLConnectionNode)connectionNode;
		return new ResQueryFrame(context, context.getXWindow(), rqlConnectionNode);
	}

	@Override
	protected String createQuery(final String queryString,
					final NodeResolver nodeResolver,
					final DataProvider dataProvider) throws ScriptExecutionException
	{
		// RQL values go into a URI, so placeholder values are converted with the RQL converter,
		// unlike SQL and MDX.
		return statementNode.getPlaceholderSupport().replace(queryString, nodeResolver, dataProvider, URIUtil.RQL_DATA_CONVERTER);
	}
}
