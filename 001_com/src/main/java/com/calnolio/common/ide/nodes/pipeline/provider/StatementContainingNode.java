package com.calnolio.common.ide.nodes.pipeline.provider;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.connections.ConnectionNode;
import com.calnolio.common.ide.nodes.util.PlaceholderSupporter;
import com.calnolio.lisa.connections.test.TestFrameCallback;

import ln.base_data.text.VarChar;

/**
 * An interface implemented by nodes that are capable of executing queries from an associated
 * {@link ConnectionNode}.
 */
public interface StatementContainingNode extends IDENode, PlaceholderSupporter {

	/**
	 * Gets the statement
	 *
	 * @return the statement
	 */
	VarChar getStatement();

	/**
	 * Gets the associated connection node
	 *
	 * @param nodeResolver The node resolver
	 * @return The associated connection node
	 */
	ConnectionNode getConnectionNode(NodeResolver nodeResolver);

	/**
	 * Gets the associated query callback
	 *
	 * @param context The current IDE context
	 * @return The associated query callback
	 */
	TestFrameCallback.QueryFrameCallback getQueryCallback(IDEContext context);

}
