/*
 * Node that places an existing namespace node, held through a NodeReference, into a namespace, and
 * stands in for that node as its original. It listens for the wrapped node: when that node is
 * killed, it removes the node's path segment from the enclosing NamespaceHolder and queues its own
 * deletion; when the node's key changes, it updates the reference. Deletions of several wrappers
 * from one action are gathered into a single stored DeleteWrapperAction, which deletes them
 * together. Setting, pasting, killing and undoing the kill of a wrapper each schedule validation
 * of the pipeline nodes that use the wrapped resource.
 */
package com.calnolio.common.ide.nodes.rest.schema;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.AbstractStorableIDEAction;
import com.calnolio.common.ide.action.DeleteNodesAction;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.PasteContext;
import com.calnolio.common.ide.nodes.interfaces.KillAwareNode;
import com.calnolio.common.ide.nodes.pipeline.provider.rql.RQLQueryProviderNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.res.CreateRQLResourceTransformerNode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.rest.IDEResourceDefinition;
import com.calnolio.common.ide.nodes.rest.resources.AbstractRoleOperationsResourceNode;
import com.calnolio.common.ide.nodes.rest.resources.RQLObjectClassNode;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.sections.rest.schema.RQLNamespaceUserActions;
import com.calnolio.common.ide.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;

public class RQLNamespaceResourceWrapper extends AbstractIDENode
        implements NamespaceNode, ResourceWrapper, IDENodeListener, KillAwareNode {

    public static final String PROPERTY_WRAPPED_NODE = "propertyWrappedNode";

    /**
     * Stored under PROPERTY_WRAPPED_NODE by fillInAdditionalProperties and restored from the same
     * name by the import constructor.
     */
    private NodeReference<NamespaceNode> wrappedNodeReference = new NodeReference<>(this);

    public RQLNamespaceResourceWrapper(IDEContext context, NewNodeConfigurationContainer container) {
        super(context, container);
    }

    public RQLNamespaceResourceWrapper(ImportHandler handler, Map<String, Data> map) {
        super(handler, map);
        wrappedNodeReference.initByUUID(handler, map, PROPERTY_WRAPPED_NODE, this);
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_NAMESPACE_NODE;
    }

    @Override
    public NodeID getOriginalNodeMetaInfoID(NodeResolver nodeResolver) {
        // The type is taken from the resolved wrapped node, so the wrapper reports whatever type
        // it currently wraps.
        NamespaceNode original = getOriginalNode(nodeResolver);
        return original.getNodeMetaInfoID();
    }

    @Override
    public IDEResourceDefinition getOriginal(NodeResolver resolver) {
        return (IDEResourceDefinition) getOriginalNode(resolver);
    }

    @Override
    @NotNull
    public NodeClassType getNodeClassType() {
        return NodeClassType.NONE;
    }

    @Override
    public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
        // Only reacts when the killed node is the wrapped one; kills of other nodes are ignored.
        if (wrappedNodeReference.pointsToNode(killContext.getDashboardDataKey())) {

            //Removes the nodes path segment from the namespace
            NamespaceHolder nsHolder = getAncestorOfClass(NamespaceHolder.class);

            assert nsHolder != null;

            // The removal runs only if the holder has an entry for the killed key, because
            // removeResourceDefinition throws for keys without a path segment.
            if (nsHolder.getNamespaceHolderDelegate()
                    .containsResourceDefinition(killContext.getDashboardDataKey())) {
                context.getActionHandler().executeAfterUndoBeforeCurrentAction(context,
                        new RQLNamespaceUserActions.RemoveURIPathSegmentFromNamespaceHolder(nsHolder,
                                killContext.getDashboardDataKey()));
            }

            // Deletion is queued rather than done at once, so several wrappers affected by the
            // same kill are deleted in one action.
            DeleteWrapperAction.scheduleDeletion(context, this);
        }
    }

    @Override
    public void nodeChanged(IDEContext ideContext, @NotNull IDENode node,
                            PropertyChangeEvent propertyChangeEvent) {
    }

    @Override
    public void nodeKeyChanged(IDEContext ideContext, IDENodeKeyChangeContext nodeKeyChangeContext) {
        // The reference is matched against the old key; NodeKeyUpdateAction then rewrites
        // wrappedNodeReference of this node to the new key.
        if (wrappedNodeReference.pointsToNode(nodeKeyChangeContext.getOldNodeKey())) {
            ideContext.getActionHandler().executeNowUndoAfterCurrentAction(ideContext,
                    new NodeKeyUpdateAction(this,
                            node -> ((RQLNamespaceResourceWrapper) node).wrappedNodeReference,
                            nodeKeyChangeContext));
        }
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        return NodeClassSet.of(NamespaceNode.class);
    }

    public NamespaceNode getOriginalNode(NodeResolver resolver) {
        return wrappedNodeReference.getNode(resolver);
    }

    public void setOriginalNode(IDEContext context, NamespaceNode original) {
        // The new target is resolved through the context's node resolver, and its users are
        // validated again after the change.
        wrappedNodeReference.setNewNode(original, context.getExternalAccessManager().getNodeResolver(), this);
        scheduleValidationOfAccessorOfReferencedResource(context);
    }

    public boolean pointsToOriginalNode(IDENode node) {
        return wrappedNodeReference.pointsToNode(node);
    }

    @Override
    public boolean prepareKill(IDEContext context) {
        return true;
    }

    @Override
    public void killAborted(IDEContext context) {
    }

    @Override
    public void killingUndone(IDEContext context) {
        scheduleValidationOfAccessorOfReferencedResource(context);
    }

    public void scheduleValidationOfAccessorOfReferencedResource(IDEContext context) {
        NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();
        IDENode referencedResource = wrappedNodeReference.getNode(nodeResolver);
        // Only role-operation resources are handled: their CreateRQLResourceTransformerNode and
        // RQLQueryProviderNode users are scheduled for validation.
        if (referencedResource != null && referencedResource instanceof AbstractRoleOperationsResourceNode) {
            ((AbstractRoleOperationsResourceNode) referencedResource)
                    .getCurrentUsages().stream()
                    .filter(node -> node instanceof CreateRQLResourceTransformerNode
                            || node instanceof RQLQueryProviderNode)
                    .map(obj -> (AbstractIDENode) obj)
                    .forEach(node -> context.getNodeManager().scheduleValidation(node));
            // An object class with project children also has the RQLQueryProviderNode users of its
            // object node validated.
            if (referencedResource instanceof RQLObjectClassNode
                    && !referencedResource.getProjectChildren().isEmpty()) {
                ((RQLObjectClassNode) referencedResource).getObjectNode().getCurrentUsages().stream()
                        .filter(RQLQueryProviderNode.class::isInstance).map(obj -> (AbstractIDENode) obj)
                        .forEach(node -> context.getNodeManager().scheduleValidation(node));
            }
        }
    }

    @Override
    public boolean inUse() {
        return true;
    }

    @Override
    protected void doKill(IDEContext context) {
        // Killing the wrapper changes what the wrapped resource exposes, so its users are
        // validated again; killingUndone does the same after an undo.
        scheduleValidationOfAccessorOfReferencedResource(context);
    }

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> propertyMap) {
        wrappedNodeReference.fillPropertiesMap(PROPERTY_WRAPPED_NODE, propertyMap);
    }

    @Override
    protected void doValidate(ValidationResult ideValidationResult,
                              IDEExternalAccessManager externalAccessManager) {
    }

    @Override
    protected void nodePasted(IDEContext context, PasteContext pasteContext) {
        super.nodePasted(context, pasteContext);
        scheduleValidationOfAccessorOfReferencedResource(context);
    }

    /**
     * Collects every wrapper queued for deletion during one action and deletes them all in a
     * single DeleteNodesAction.
     */
    protected static class DeleteWrapperAction extends AbstractStorableIDEAction {

        /**
         * A set, so scheduling the same wrapper twice deletes it only once.
         */
        private final Set<AbstractIDENode> pendingNodes = new HashSet<>();

        public static void scheduleDeletion(IDEContext context, AbstractIDENode wrapperToDelete) {
            // The stored action is looked up by the class name, which is also its action key, so
            // every scheduleDeletion call in the same action finds the same instance.
            DeleteWrapperAction deleteWrapperAction = (DeleteWrapperAction) context.getActionHandler()
                    .getActionStorage().getStoredAction(DeleteWrapperAction.class.getName());

            // Only the first call creates and queues the action; later calls just add their
            // wrapper to its pending set.
            if (deleteWrapperAction == null) {
                deleteWrapperAction = new DeleteWrapperAction(context);
                context.getActionHandler().executeAfterUndoAfterCurrentAction(context,
                        deleteWrapperAction);
            }
            deleteWrapperAction.pendingNodes.add(wrapperToDelete);
        }

        private DeleteWrapperAction(IDEContext context) {
            super(context);
            setDebugString("COLLECT ResourceWrapperNodes");
        }

        @Override
        public String getActionKey() {
            return DeleteWrapperAction.class.getName();
        }

        @Override
        protected void doExecute(IDEContext context) {

            // The set is copied into a list so it can be sorted without changing the pending set.
            ArrayList<AbstractIDENode> pendingNodes = new ArrayList<>(this.pendingNodes);

            // Each node is ordered by its index within its own parent; for example, siblings at
            // indices 3 and 1 are passed to the delete action in the order 1, 3.
            Collections.sort(pendingNodes,
                    (node1, node2) -> node1.getParent().getChildIndex(node1) - node2.getParent()
                            .getChildIndex(node2));

            context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                    new DeleteNodesAction(pendingNodes));
        }

        @Override
        public void undo(IDEContext context) {
        }
    }
}
