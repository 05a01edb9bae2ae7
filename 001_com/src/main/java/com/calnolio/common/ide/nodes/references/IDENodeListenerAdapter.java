package com.calnolio.common.ide.nodes.references;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.util.NodeClassSet;

import java.beans.PropertyChangeEvent;

import org.jetbrains.annotations.NotNull;

/**
 * A convenience implementation of {@link IDENodeListener} whose methods do not perform any operations.
 * This is especially useful for listeners that only implement one or two methods.
 */
public class IDENodeListenerAdapter implements IDENodeListener {
    /**
     * Subclasses that only handle some node types should override this so validating supports can
     * reject mismatches.
     */
    @Override
    public NodeClassSet getSupportedNodeClasses() {
        // Wildcard class set so that an adapter is compatible with all nodes
        // by default.
        return NodeClassSet.WILD_CARD;
    }

    @Override
    public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
        // No operations.
    }

    @Override
    public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
        // No operations.
    }

    @Override
    public void nodeChanged(IDEContext context, @NotNull IDENode node, PropertyChangeEvent event) {
        // No operations.
    }
}
