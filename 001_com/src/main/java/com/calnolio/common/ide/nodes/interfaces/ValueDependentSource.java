package com.calnolio.common.ide.nodes.interfaces;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.NodeResolver;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.fidataaccess.DataProvider;

/**
 * Nodes whose values change over time; handlers receive the changed data key and a callback for
 * the provider.
 */
public interface ValueDependentSource extends IDENode
{
	/**
	 * Register a value change event handler bound on a node resolver.
	 *
	 * @param resolver      the node resolver
	 * @param changeHandler the change handler to bind on the value changes
	 */
	void registerValueChangeHandler(NodeResolver resolver, BiConsumer<DashboardDataKey, Consumer<DataProvider>> changeHandler);
}
