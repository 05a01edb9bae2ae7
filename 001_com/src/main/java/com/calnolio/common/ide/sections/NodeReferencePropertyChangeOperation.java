/*
 * Declares a property change operation on node type T whose value is a node of type V, which also
 * gives that value as a reference through a node resolver.
 */
package com.calnolio.common.ide.sections;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;

/**
 * PropertyChangeOperation for properties of node references.
 *
 * @see PropertyChangeOperation
 */
public interface NodeReferencePropertyChangeOperation<T extends IDENode, V extends IDENode> extends PropertyChangeOperation<T, V>
{
	NodeReference<V> getNodeReference(NodeResolver nodeResolver, T node);
}
