package com.calnolio.common.ide.nodes.references;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.structure.ProjectNode;

import ln.modeling.node.NodeID;

import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.Nullable;

/**
 * Wrapper for node reference / node kill events. This is basically a paired dashboard data key / node ID.
 */
public class IDENodeKillContext {

    private final DashboardDataKey dataKey;
    private final NodeID nodeId;

    /**
     * Instantiates a new {@code IDENodeKillContext} for the given {@link IDENode}.
     */
    public IDENodeKillContext(IDENode node) {
        // The key is derived from the node at construction, so it records the key the node had
        // when it was killed.
        this(node.createDashboardDataKey(), node.getNodeMetaInfoID());
    }

    /**
     * Instantiates a new reference/kill context.
     */
    public IDENodeKillContext(DashboardDataKey dataKey, NodeID nodeId) {

        this.dataKey = dataKey;
        this.nodeId = nodeId;
    }

    /**
     * Instantiates a new kill context for a node reference.
     */
    public IDENodeKillContext(NodeReference reference) {
        this(reference.createDashboardDataKey(), reference.getNodeMetaInfoID());
    }

    /**
     * Resolves a killed node according to the {@link IDENodeKillContext} for a given {@link IDEContext}.
     */
    @Nullable
    public static <T extends IDENode> T lookupKilledNode(IDEContext context, IDENodeKillContext killContext) {

        // Returns null if no node with the key is found; assumes the root node is a ProjectNode.
        return context
                .getExternalAccessManager()
                .getNodeResolver()
                .findNode((ProjectNode) context.getIDEPanel().propRootNode().get(), killContext.getDashboardDataKey());
    }

    public DashboardDataKey getDashboardDataKey() {
        return dataKey;
    }

    public NodeID getNodeMetaInfoID() {
        return nodeId;
    }

    public boolean correspondsToNode(IDENode node) {
        // Compares a key derived freshly from the node, so a node whose key has changed since this
        // context was built no longer corresponds.
        return node != null && node.createDashboardDataKey().equals(dataKey);
    }
}
