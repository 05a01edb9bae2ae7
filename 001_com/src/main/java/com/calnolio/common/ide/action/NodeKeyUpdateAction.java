/*
 * Undoable action that updates a node reference held by a node after a node key changed. The node
 * is stored by its dashboard key and found again on every execute and undo. The UpdateMethod then
 * applies the key change context to the reference, and undo passes the reversed context instead.
 * The three constructors differ only in how that UpdateMethod is built: from a getter for the
 * reference, from a property name, or given directly.
 */
package com.calnolio.common.ide.action;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.sections.NodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.sections.PropertyChangeOperation;

import java.util.function.Function;

import calnolio.api.dashboard.data.DashboardDataKey;

public class NodeKeyUpdateAction<T extends IDENode> extends AbstractIDEAction {

    private final DashboardDataKey nodeKey;
    private final UpdateMethod<T> updateMethod;
    private final IDENodeKeyChangeContext keyChangeContext;

    public NodeKeyUpdateAction(T updatedNode, Function<T, NodeReference<?>> nodeReferenceGetter, IDENodeKeyChangeContext keyChangeContext) {
        // The getter is called on each run, so the reference is taken from the node's state at
        // that moment.
        this(updatedNode, (n,r,c) -> nodeReferenceGetter.apply(n).updateNodeKey(r,c), keyChangeContext);
    }

    public NodeKeyUpdateAction(T updatedNode, String propertyName, IDENodeKeyChangeContext keyChangeContext) {
        this(updatedNode, createPropertyUpdateMethod(propertyName), keyChangeContext);
    }
    
    public NodeKeyUpdateAction(T updatedNode, UpdateMethod<T> updateMethod, IDENodeKeyChangeContext keyChangeContext) {
        this.nodeKey = updatedNode.createDashboardDataKey();
        this.updateMethod = updateMethod;
        this.keyChangeContext = keyChangeContext;
        setDebugString(getClass().getSimpleName() + " for " + updatedNode);
    }

    @Override
    public void execute(IDEContext ideContext) {
        // The raw cast is needed because the node found is typed AbstractIDENode rather than T.
        // The found node is passed on without a null check.
        AbstractIDENode node = findIDENode(ideContext, this.nodeKey);
        ((UpdateMethod) this.updateMethod).updateNodeKey(node, ideContext.getExternalAccessManager().getNodeResolver(), keyChangeContext);
    }

    @Override
    public void undo(IDEContext ideContext) {
        // Undo applies the same update method with the context's reverse, which turns the key
        // change back.
        AbstractIDENode node = findIDENode(ideContext, this.nodeKey);
        ((UpdateMethod) this.updateMethod).updateNodeKey(node, ideContext.getExternalAccessManager().getNodeResolver(), keyChangeContext.reverse());
    }
    
    /**
     * The property operation is looked up once, when the action is built. A name whose operation
     * is not a NodeReferencePropertyChangeOperation fails right away with
     * IllegalArgumentException, not later when the action runs.
     */
    private static <N extends IDENode> UpdateMethod<N> createPropertyUpdateMethod(String propertyName) {
        PropertyChangeOperation op = IDENodeEditController.getPropertyChangeOperation(propertyName);
        if(!(op instanceof NodeReferencePropertyChangeOperation)) {
            throw new IllegalArgumentException("Property " + propertyName + " is not accessible by a node reference property operation!");
        }
        // Each call asks the operation for the reference again, using the current resolver and
        // node.
        return (n,r,c) -> {
            NodeReference<?> ref = ((NodeReferencePropertyChangeOperation)op).getNodeReference(r, n);
            ref.updateNodeKey(r, c);
        };
    }
    
    public interface UpdateMethod<T extends IDENode> {
        public void updateNodeKey(T ideNode, NodeResolver nodeResolver, IDENodeKeyChangeContext keyChangeContext);
    }
}
