/*
 * A value object for a complex list row that pairs a reference to an ElementSelectorNode with a
 * PathOperation. It converts itself to a ReadableDataMap with two entries and is rebuilt from that
 * map by the creator from getObjectCreator, which uses a PartialImportHandler. The owner must be
 * both an AbstractIDENode and an IDENodeListener, because the reference is registered with it and
 * setElementSelector casts it back to a listener. The listener callbacks never change this
 * instance. They return an ObjectModifier, and the caller applies that modifier to the row bean.
 */
package com.calnolio.common.ide.nodes.style;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.action.NodeDependentProperty;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.PartialImportHandler;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;

import java.beans.PropertyChangeEvent;
import java.util.HashMap;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.text.Text;
import ln.ui_style.stylesheet.rules.PathOperation;

import org.jetbrains.annotations.NotNull;

/**
 * Container for a path selector.
 */
public class PathSelectorContainer implements ComplexProperty<ReadableDataMap<Text, Data>>, NodeDependentProperty<PathSelectorContainer> {

    private static final String parentSelectorKey = "propertyParentElementSelector";
    private static final String pathOperationKey = "propertyPathOperation";

    @NotNull
    private final AbstractIDENode ownerNode;
    @NotNull
    private final NodeReference<ElementSelectorNode> parentSelectorReference;
    /**
     * A new container uses IS_PARENT. An imported one may hold null, which is persisted as
     * Text.NIL.
     */
    private PathOperation pathOperation;

    public <T extends AbstractIDENode & IDENodeListener> PathSelectorContainer(T ownerNode) {
        this.ownerNode = ownerNode;
        this.parentSelectorReference = new NodeReference<>(ownerNode);
        this.pathOperation = PathOperation.IS_PARENT;
    }

    public <T extends AbstractIDENode & IDENodeListener> PathSelectorContainer(ImportHandler importHandler,
                                                                               T ownerNode, Map<String, Data> dataMap) {
        this.ownerNode = ownerNode;
        this.parentSelectorReference = new NodeReference<>(ownerNode);
        // Restores the stored reference from dataMap under parentSelectorKey.
        this.parentSelectorReference.initByUUID(importHandler, dataMap, parentSelectorKey, ownerNode);

        // The default is null, so a map without a readable operation gives a null operation rather
        // than IS_PARENT.
        this.pathOperation = PropertyData.getEnumOrDefault(PathOperation.class, Text.TYPE,
                dataMap, pathOperationKey, null);
    }

    /**
     * Returns the {@link ElementSelectorNode} that represents the path part to be handled by this container.
     * @param nodeResolver node resolver to find the referenced node
     * @return the referenced ElementSelectorNode; may be <code>null</code>, if no selector is specified
     */
    public ElementSelectorNode getElementSelectorNode(NodeResolver nodeResolver) {
        return this.parentSelectorReference.getNode(nodeResolver);
    }

    /**
     * Sets the {@link ElementSelectorNode} that represents the path part to be handled by this container.
     * @param ideContext the context to access services
     * @param elementSelectorNode the node to be set; may be <code>null</code> if no selector should be specified
     */
    public void setElementSelector(IDEContext ideContext, ElementSelectorNode elementSelectorNode) {
        // The cast holds because both constructors only accept owners that also implement
        // IDENodeListener. Passing null clears the reference.
        this.parentSelectorReference.setNewNode(elementSelectorNode,
                ideContext.getExternalAccessManager().getNodeResolver(), (IDENodeListener) this.ownerNode);
    }

    /**
     * @return path operation specifying on which relation to search for the {@link ElementSelectorNode}.
     */
    public PathOperation getPathOperation() {
        return pathOperation;
    }

    /**
     * Sets the path operation.
     *
     * @param pathOperation new operation
     */
    public void setPathOperation(PathOperation pathOperation) {
        this.pathOperation = pathOperation;
    }

    @Override
    public void kill(IDEContext ideContext) {
        // Releases the selector reference through the current resolver.
        this.parentSelectorReference.kill(ideContext.getExternalAccessManager().getNodeResolver());
    }

    @NotNull
    @Override
    public ObjectCreator<ReadableDataMap<Text, Data>> getObjectCreator() {
        // The owner arrives untyped and is cast to the intersection type that the constructors
        // require.
        return (ideContext, owner, data) -> PathSelectorContainer.createFromPersistentMap(
                ideContext, (AbstractIDENode & IDENodeListener) owner, data
        );
    }

    @Override
    public ReadableDataMap<Text, Data> getPersistentRepresentation() {
        Map<String, Data> propertyMap = new HashMap<>();
        this.parentSelectorReference.fillPropertiesMap(parentSelectorKey, propertyMap);
        // Null is stored as Text.NIL. Otherwise the enum name is stored, which is the text the
        // import constructor reads back.
        propertyMap.put(pathOperationKey, this.pathOperation == null
                ? Text.NIL
                : Text.valueOf(this.pathOperation.name()));
        return PropertyMapDataUtil.wrapPropertyMap(propertyMap);
    }

    private static <T extends AbstractIDENode & IDENodeListener> PathSelectorContainer createFromPersistentMap(
            IDEContext ideContext, T ownerNode, ReadableDataMap<Text, Data> dataMap) {
        // The import handler is closed as soon as the container has been built. The root node of
        // the IDE panel must be a ProjectNode.
        try (PartialImportHandler importHandler = new PartialImportHandler(
                (ProjectNode) ideContext.getIDEPanel().propRootNode().get(),
                ideContext.getExternalAccessManager().getNodeResolver())) {
            return new PathSelectorContainer(importHandler, ownerNode,
                    PropertyMapDataUtil.unwrapPropertyMap(dataMap));
        }
    }

    @NotNull
    @Override
    public ObjectModifier<PathSelectorContainer> nodeKilled(@NotNull IDENodeKillContext context) {
        // Returns a modifier only when this row points to the killed node. The modifier clears the
        // selector on the bean passed to it, not on this instance.
        if (this.parentSelectorReference.pointsToNode(context.getDashboardDataKey())) {
            return (ideContext, bean) -> {
                bean.setElementSelector(ideContext, null);
                return bean;
            };
        }
        return ObjectModifier.noOp();
    }

    @NotNull
    @Override
    public ObjectModifier<PathSelectorContainer> nodeKeyChanged(@NotNull IDENodeKeyChangeContext context) {
        // The old key is the one matched, because the stored reference still holds it until the
        // returned modifier updates it.
        if (this.parentSelectorReference.pointsToNode(context.getOldNodeKey())) {
            return (ideContext, bean) -> {
                bean.parentSelectorReference.updateNodeKey(
                        ideContext.getExternalAccessManager().getNodeResolver(), context);
                return bean;
            };
        }
        return ObjectModifier.noOp();
    }

    @NotNull
    @Override
    public ObjectModifier<PathSelectorContainer> nodeChanged(@NotNull IDENode changedNode, PropertyChangeEvent propertyChangeEvent) {
        // Other changes to the referenced selector do not affect the row.
        return ObjectModifier.noOp();
    }
}
