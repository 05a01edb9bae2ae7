/*
 * Contract for nodes that stand in for an original resource definition, resolved through a
 * NodeResolver.
 */
package com.calnolio.common.ide.nodes.rest.schema;

import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.rest.IDEResourceDefinition;

import ln.modeling.node.NodeID;

public interface ResourceWrapper {

  NodeID getOriginalNodeMetaInfoID(NodeResolver nodeResolver);

  IDEResourceDefinition getOriginal(NodeResolver nodeResolver);

}
