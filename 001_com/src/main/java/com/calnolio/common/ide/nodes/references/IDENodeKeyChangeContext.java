package com.calnolio.common.ide.nodes.references;

import java.util.HashSet;
import java.util.Set;

import ln.modeling.node.NodeID;

import calnolio.api.dashboard.data.DashboardDataKey;

/**
 * Context of an IDE node key change.
 * <p>
 * Observers can mark this context to record that they have already handled the key change.
 */
public class IDENodeKeyChangeContext {

    private final NodeID nodeId;
    private final DashboardDataKey oldKey;
    private final DashboardDataKey newKey;
    private final Set<IDENodeListener> markedListeners;

    /**
     * Instantiates a new context for the key change of an IDE node.
     *
     * @param nodeId The unique node ID of the node that changes its key.
     * @param oldKey The old node key.
     * @param newKey The new node key.
     */
    public IDENodeKeyChangeContext(NodeID nodeId, DashboardDataKey oldKey, DashboardDataKey newKey) {

        // Not thread-safe; the context is meant to be passed along listeners one after another
        // within a single notification.
        this.markedListeners = new HashSet<>();
        this.nodeId = nodeId;
        this.oldKey = oldKey;
        this.newKey = newKey;
    }

    /**
     * Returns the unique ID of the node for which this context represents the key change.
     *
     * @return The unique ID of this context's IDE node.
     */
    public NodeID getNodeMetaInfoID() {
        return nodeId;
    }

    /**
     * Returns the old node key of the IDE node that has changed the key.
     *
     * @return The old node key.
     */
    public DashboardDataKey getOldNodeKey() {
        return oldKey;
    }

    /**
     * Returns the new node key of the IDE node that has changed the key.
     *
     * @return The new node key.
     */
    public DashboardDataKey getNewNodeKey() {
        return newKey;
    }

    /**
     * Marks this context for a given IDE node listener.
     *
     * @param listener The listener to mark this key change event context for.
     * @return {@code true} if the listener has not yet been marked.
     */
    public boolean markListener(IDENodeListener listener) {
        // Lets a listener that is reached more than once skip repeated handling of the same key
        // change.
        return markedListeners.add(listener);
    }

    /**
     * Reverses the key change context.
     *
     * @return The reversed key change context.
     */
    public IDENodeKeyChangeContext reverse() {
        // Swaps old and new keys; the new context starts with no marked listeners.
        return new IDENodeKeyChangeContext(nodeId, newKey, oldKey);
    }
}
