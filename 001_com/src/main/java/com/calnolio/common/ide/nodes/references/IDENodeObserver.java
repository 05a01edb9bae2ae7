package com.calnolio.common.ide.nodes.references;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;

import java.beans.PropertyChangeEvent;

import org.jetbrains.annotations.NotNull;

/**
 * Observer of IDE node kill, key change and property change events.
 *
 * @see IDENodeChangeSupport
 * @see IDENodeChangeFacade
 */
public interface IDENodeObserver {

    /**
     * Handler for IDE node kill events.
     */
    void nodeKilled(IDEContext context, IDENodeKillContext killContext);

    /**
     * Handler for node key change events; the context can be marked to avoid handling one change
     * twice.
     */
    void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext);

    /**
     * Handler for property change events; the node is the event source.
     */
    void nodeChanged(IDEContext context, @NotNull IDENode node, PropertyChangeEvent event);
}
