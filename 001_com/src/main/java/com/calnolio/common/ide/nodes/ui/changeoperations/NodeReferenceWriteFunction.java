/*
 * Functional hook that stores a new target node into a container, with the context at hand, on
 * behalf of NodeReferenceOperation.
 */
package com.calnolio.common.ide.nodes.ui.changeoperations;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;

@FunctionalInterface
public interface NodeReferenceWriteFunction<C, V extends IDENode> {

    void write(C currentContainer, IDEContext ctx, V newValue);
}
