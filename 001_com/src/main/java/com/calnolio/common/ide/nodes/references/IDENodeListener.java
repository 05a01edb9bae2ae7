package com.calnolio.common.ide.nodes.references;

import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.util.NodeClassSet;

/**
 * Interface for components that may attach themselves to an IDE node as {@link IDENodeObserver}.
 *
 * @see IDENodeChangeSupport
 * @see IDENodeChangeFacade
 */
public interface IDENodeListener extends IDENodeObserver {

    /**
     * Returns this listener's supported node classes.
     */
    NodeClassSet getSupportedNodeClasses();

    /**
     * The default implementation checks, if this listener is itself a node, whether that node is alive.
     */
    default boolean isActive() {
        // Listeners that are not nodes are always active; node listeners stop receiving events
        // once their node is no longer alive.
        return !(this instanceof AbstractIDENode)
                || ((AbstractIDENode) this).getLifeCycleState().isAlive();
    }
}
