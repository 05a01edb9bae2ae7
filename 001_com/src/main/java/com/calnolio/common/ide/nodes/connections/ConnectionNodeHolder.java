/*
 * Marks a node that owns a ConnectionNodeContainer and listens to node events, which lets the
 * container's change operation reach its reference.
 */
package com.calnolio.common.ide.nodes.connections;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.references.IDENodeListener;

public interface ConnectionNodeHolder<T extends ConnectionNode> extends IDENode, IDENodeListener {
	ConnectionNodeContainer<T> getConnectionNodeContainer();
	
	T getConnectionNode(NodeResolver nodeResolver);
}
