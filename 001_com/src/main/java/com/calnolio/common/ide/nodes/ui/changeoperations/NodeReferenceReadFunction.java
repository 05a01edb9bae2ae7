/*
 * Functional hook that pulls the stored NodeReference out of a container; NodeReferenceOperation
 * then resolves that reference to the node.
 */
package com.calnolio.common.ide.nodes.ui.changeoperations;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.NodeReference;

@FunctionalInterface
public interface NodeReferenceReadFunction<C, V extends IDENode> {

    NodeReference<V> read(C container);
}
