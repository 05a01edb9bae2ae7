package com.calnolio.common.ide.nodes.util;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.PartialImportHandler;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;

import java.util.HashMap;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.other.Bool;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;

import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A {@link ComplexProperty}-compatible class for storing a reference to an {@link IDENode}.
 */
public class NodeReferenceComplexProperty<T extends IDENode> implements ComplexProperty<ReadableDataMap<Text, Data>> {

    /**
     * Persisted under this key, but the stored value is the killInvalid flag: TRUE (the default)
     * selects the initByUUID overload with a no-op callback, FALSE the one without it.
     */
    public static final String PROPERTY_KEEP_INVALID = "keepInvalid";

    private static final String PROPERTY_VALIDATE_VISIBILITY = "validateVisibility";
    private static final Text VALIDATE_VISIBILITY_KEY = Text.valueOf(PROPERTY_VALIDATE_VISIBILITY);

    public static final String PROPERTY_PERSISTENT = "persistentRepresentation";

    private final AbstractIDENode node;

    private final NodeReference<T> nodeReference;

    /**
     * Defaults to TRUE; only setKillInvalid changes it, and it turns it to FALSE.
     */
    private Bool killInvalid = Bool.TRUE;

    public <T1 extends AbstractIDENode & IDENodeListener> NodeReferenceComplexProperty(T1 node, T newNode, NodeResolver nodeResolver) {
        this(node, newNode, nodeResolver, true);
    }

    public <T1 extends AbstractIDENode & IDENodeListener> NodeReferenceComplexProperty(
            T1 node, T newNode, NodeResolver nodeResolver, boolean validateVisibility) {
        this.node = node;
        this.nodeReference = new NodeReference<>(node, validateVisibility);
        this.nodeReference.setNewNode(newNode, nodeResolver, node);
    }

    public <T1 extends AbstractIDENode & IDENodeListener> NodeReferenceComplexProperty(
            ImportHandler importHandler,
            T1 node,
            ReadableDataMap<Text, Data> persistentRepresentation) {
        // Older maps without the visibility key count as validating, so only an explicit FALSE
        // turns validation off. The value is cast to Bool, so any other stored type throws
        // ClassCastException.
        this(importHandler, node, persistentRepresentation, !persistentRepresentation.containsKey(VALIDATE_VISIBILITY_KEY)
                || ((Bool)persistentRepresentation.get(VALIDATE_VISIBILITY_KEY)).booleanValue());
    }

    public <T1 extends AbstractIDENode & IDENodeListener> NodeReferenceComplexProperty(ImportHandler importHandler,
            T1 node, ReadableDataMap<Text, Data> persistentRepresentation, boolean validateVisibility) {
        Map<String, Data> internal = PropertyMapDataUtil.unwrapPropertyMap(persistentRepresentation);
        this.node = node;
        this.nodeReference = new NodeReference<>(node, validateVisibility);
        // A missing key falls back to TRUE, matching the field default for references created in
        // code.
        this.killInvalid = PropertyData.getOrDefault(Bool.TYPE, internal, PROPERTY_KEEP_INVALID, Bool.TRUE);

        // The flag must be read before initByUUID, because it decides which overload resolves the
        // stored reference.
        if (this.killInvalid.isTrue()) {
            this.nodeReference.initByUUID(importHandler, internal, PROPERTY_PERSISTENT, context -> {}, node);
        } else {
            this.nodeReference.initByUUID(importHandler, internal, PROPERTY_PERSISTENT, node);
        }
    }

    @Override
    public void kill(IDEContext context) {
        this.nodeReference.kill(context.getExternalAccessManager().getNodeResolver());
    }

    @NotNull
    @Override
    public ObjectCreator<ReadableDataMap<Text, Data>> getObjectCreator() {
        // Each restore opens its own PartialImportHandler on the project root and closes it when
        // the constructor returns, so the reference is resolved while the handler is still open.
        return (context, node, persistentRepresentation) -> {
            try (final PartialImportHandler importHandler = new PartialImportHandler(
                    (ProjectNode) context.getIDEPanel().propRootNode().get(), context.getExternalAccessManager().getNodeResolver())) {
                // The cast to an intersection type fails at runtime if the owning node is not also
                // an IDENodeListener.
                return new NodeReferenceComplexProperty<>(importHandler, (AbstractIDENode & IDENodeListener) node, persistentRepresentation);
            }
        };
    }

    @Override
    public ReadableDataMap<Text, Data> getPersistentRepresentation() {
        Map<String, Data> internal = new HashMap<>();

        // Written first so a restore can choose the matching initByUUID overload before resolving
        // the reference.
        internal.put(PROPERTY_KEEP_INVALID, this.killInvalid);
        internal.put(PROPERTY_VALIDATE_VISIBILITY, Bool.valueOf(this.nodeReference.isValidateVisibility()));
        this.nodeReference.fillPropertiesMap(PROPERTY_PERSISTENT, internal);

        return PropertyMapDataUtil.wrapPropertyMap(internal);
    }

    /**
     * If set, deleting the referenced node kills the reference. Default is to keep the reference in place in this
     * case.
     *
     * @return {@code this}
     */
    public NodeReferenceComplexProperty<T> setKillInvalid() {
        // Stores FALSE in the killInvalid flag, so a restored property uses the initByUUID
        // overload without the no-op callback.
        this.killInvalid = Bool.FALSE;
        return this;
    }

    public boolean pointsToNode(IDENode referenceNode) {
        return this.nodeReference.pointsToNode(referenceNode);
    }

    public boolean pointsToNode(DashboardDataKey nodeKey) {
        return this.nodeReference.pointsToNode(nodeKey);
    }

    /**
     * Checks whether this property reference the node calculated by given parameters.
     * @param moduleId The module id of the node
     * @param nodeId The id of the node
     * @return true if this reference node matches to given node, otherwise false
     */
    public boolean pointsToNode(UUID moduleId, UUID nodeId) {
        // The key is built only to read its module UUID, and the node ID is compared first. Both
        // IDs must match.
        DashboardDataKey referenceKey = this.nodeReference.createDashboardDataKey();
        return this.nodeReference.getNodeID().equals(nodeId) && referenceKey.getModuleUUID().equals(moduleId);
    }


    public boolean isSet() {
        return this.nodeReference.isSet();
    }

    @Nullable
    public T getNode(@NotNull NodeResolver nodeResolver) {
        return this.nodeReference.getNode(nodeResolver);
    }

    public boolean setNewNode(T newNode, NodeResolver nodeResolver) {
        // Casting the stored node is safe only because every constructor requires it to be an
        // IDENodeListener.
        return this.nodeReference.setNewNode(newNode, nodeResolver, (IDENodeListener) node);
    }

    public DashboardDataKey createDashboardDataKey() {
        return this.nodeReference.createDashboardDataKey();
    }

    public void updateNodeKey(NodeResolver nodeResolver, IDENodeKeyChangeContext context) {
        this.nodeReference.updateNodeKey(nodeResolver, context);
    }

    /**
     * Convenience method for implementing {@link ComplexProperty#nodeKeyChanged(IDENodeKeyChangeContext)} for properties
     * of this type.
     * @param context the context to extract the changes from
     * @return a {@link ObjectModifier} for some property of this type which updates the node reference
     */
    public <S extends NodeReferenceComplexProperty<T>> ObjectModifier<S> nodeKeyChanged(IDENodeKeyChangeContext context) {
        // The check runs against the current state; the returned modifier then updates whatever
        // instance it is handed, not necessarily this one.
        if (pointsToNode(context.getOldNodeKey())) {
            return (modifierContext, self) -> {
                self.updateNodeKey(modifierContext.getExternalAccessManager().getNodeResolver(), context);
                return self;
            };
        } else {
            return ObjectModifier.noOp();
        }
    }

    /**
     * {@link Object#equals(Object)} only checks for identity. This method checks for equal content.
     * <p>
     * NOTE: As part of a {@link ComplexProperty}, this should only be compared with other objects of the same type!
     * </p>
     * @param o the object to compare to
     * @return whether this and {@code o} have equal content.
     */
    public boolean equalsContent(Object o) {
        if (this == o) return true;
        if (!(o instanceof NodeReferenceComplexProperty)) return false;

        NodeReferenceComplexProperty<?> that = (NodeReferenceComplexProperty<?>)o;

        // Compares the owning nodes with equals, so equal references held by different nodes are
        // not equal.
        if (node != null ? !node.equals(that.node) : that.node != null) return false;
        if (!nodeReference.equalsContent(that.nodeReference)) return false;

        return true;
    }
}
