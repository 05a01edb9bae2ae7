package com.calnolio.common.ide.nodes;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.configuration.NodeConfiguration;
import com.calnolio.common.ide.nodes.configuration.NodeConfigurationHolder;
import com.calnolio.common.ide.nodes.util.NodeReferenceComplexProperty;

/**
 * A NodeReferenceListConfigurationOperation is a ComplexPropertyListOperation for lists of
 * NodeReferenceComplexProperty instances held by a NodeConfiguration. The owner is always mapped to its
 * NodeConfiguration, so only a property value function which provides the list has to be given.
 *
 * @param <T> The NodeConfiguration class.
 * @param <V> The Type of the NodeReferenceComplexProperty instances.
 */
public class NodeReferenceListConfigurationOperation<T extends NodeConfiguration, V extends IDENode>
		extends ComplexPropertyListOperation<NodeConfigurationHolder<T>, T, NodeReferenceComplexProperty<V>>
{
	public NodeReferenceListConfigurationOperation(String placeholderName, ComplexPropertyReadFunction<T, NodeReferenceComplexProperty<V>> propertyValueFunction)
	{
		// Each owner holder is mapped to its NodeConfiguration, so propertyValueFunction only has
		// to read the list from that configuration.
		super(placeholderName, (context, owner) -> owner.getNodeConfiguration(),
				propertyValueFunction);
	}
}
