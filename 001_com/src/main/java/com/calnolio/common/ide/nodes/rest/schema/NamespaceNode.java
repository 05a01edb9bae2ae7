/*
 * Marker type for the nodes that can stand for a namespace and can be wrapped by
 * RQLNamespaceResourceWrapper.
 */
package com.calnolio.common.ide.nodes.rest.schema;

import com.calnolio.common.ide.IDENode;

public interface NamespaceNode extends IDENode {
}
