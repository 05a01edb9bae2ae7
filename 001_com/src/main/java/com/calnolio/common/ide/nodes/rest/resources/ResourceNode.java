/*
 * Defines the shared contract for REST resource nodes in the IDE tree. Almost every property read
 * and write is forwarded to the node's ResourceNodeDelegate, so an implementer supplies only that
 * delegate and its current usages. Property edits reach the node through six change operations,
 * one for each property key, which registerPropertyChangeOperations hands to
 * IDENodeEditController. When data structure entries change, the node pushes the change down to
 * each referenced sub-resource. When base interfaces change, the node updates its own delegate
 * first and then notifies every usage that is itself a resource node.
 */
package com.calnolio.common.ide.nodes.rest.resources;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.datastructure.IDEDataStructureNode;
import com.calnolio.common.ide.nodes.datatype.UserDefinedDataIDENode;
import com.calnolio.common.ide.nodes.rest.IDEResourceContentType;
import com.calnolio.common.ide.nodes.rest.IMDBSchemaNode;
import com.calnolio.common.ide.nodes.rest.JavaClassNameDelegate;
import com.calnolio.common.ide.nodes.rest.JavaClassNameHolder;
import com.calnolio.common.ide.nodes.rest.RQLEnumIDENode;
import com.calnolio.common.ide.nodes.rest.datastructure.RQLDataStructureNode;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.util.NodeReferenceComplexProperty;

import java.util.List;

import ln.base_data.other.Bool;
import ln.base_data.other.UUID;

import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.rest.contract.ActivatableResource;
import calnolio.api.rest.contract.DataStructureEntriesProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * T is bound to a class that is both an AbstractIDENode and a ResourceNode, so the delegate and
 * the Java class name delegate are typed to the concrete implementing node.
 */
public interface ResourceNode<T extends AbstractIDENode & ResourceNode<?>>
        extends IDENode, DataStructureEntriesProvider, ActivatableResource, JavaClassNameHolder {

    /**
     * Node classes that getSupportedNodeClasses returns for every resource node that does not
     * override it.
     */
    static final NodeClassSet SUPPORTED_NODES = NodeClassSet.of(
            RQLInterfaceNode.class, RQLObjectClassNode.class, RQLObjectNode.class,
            RQLSingletonNode.class, RQLDataStructureNode.class,
            RQLEnumIDENode.class, IMDBSchemaNode.class,
            UserDefinedDataIDENode.class, IDEDataStructureNode.class);

    /**
     * Property keys for the change operations below; each operation reports exactly one of these
     * through getPropertyName.
     */
    static final String PROPERTY_INHERITS_BASE_RESOURCES = "propInheritsBaseResourcesKey";
    static final String PROPERTY_BASE_INTERFACES = "propBaseResourcesListKey";
    static final String PROPERTY_HAS_CONTENT = "propHasContentKey";
    static final String PROPERTY_CONTENT_TYPE = "propContentTypeKey";
    static final String PROPERTY_DATA_STRUCTURE_ENTRIES = "propDataStructureEntryListKey";
    static final String PROPERTY_SUB_RESOURCES = "propSubResourcesListKey";

    /**
     * Hands one instance of each of the six change operations below to IDENodeEditController in a
     * single call. This links each property key to the node getter and setter that its operation
     * wraps.
     */
    static void registerPropertyChangeOperations() {
        IDENodeEditController.ensurePropertyChangeOperation(
                new InheritsBaseInterfacesChangeOperation(),
                new BaseInterfaceListChangeOperation(),
                new HasContentChangeOperation(),
                new ContentTypeChangeOperation(),
                new DataStructureEntryListChangeOperation(),
                new SubResourcesChangeOperation());
    }

    /**
     * Every default method below except getSupportedNodeClasses reads or writes through the object
     * returned here.
     */
    public ResourceNodeDelegate<T> getResourceNodeDelegate();

    @Override
    public default NodeClassSet getSupportedNodeClasses() {
        return SUPPORTED_NODES;
    }

    /**
     * Content table state comes from the delegate's isTable, not from getContentType.
     */
    public default boolean isContentTable() {
        return getResourceNodeDelegate().isTable();
    }

    public default List<NodeReferenceComplexProperty<RQLInterfaceNode>> getBaseInterfaces() {
        return getResourceNodeDelegate().getBaseResourceRefs();
    }

    /**
     * The content flag is backed by the delegate's data structure enabled flag, so
     * HasContentChangeOperation edits that flag.
     */
    public default Bool hasContent() {
        return getResourceNodeDelegate().getDataStructureEnabled();
    }

    /**
     * Unlike setContentType, this needs the context; the delegate's boolean result becomes
     * HasContentChangeOperation's doSetValue result.
     */
    public default boolean setHasContent(IDEContext context, Bool dataStructureEnabled) {
        return getResourceNodeDelegate().setDataStructureEnabled(context, dataStructureEnabled);
    }

    public default IDEResourceContentType getContentType() {
        return getResourceNodeDelegate().getContentType();
    }

    public default boolean setContentType(IDEResourceContentType contentType) {
        return getResourceNodeDelegate().setContentType(contentType);
    }

    /**
     * The getter and setter names differ (interfaces versus resources), but both use the
     * delegate's inherits-base-resources flag.
     */
    public default Bool isInheritingBaseInterfaces() {
        return getResourceNodeDelegate().getInheritsBaseResources();
    }

    public default boolean setInheritsBaseResources(IDEContext ideContext, Bool inheritResources) {
        return getResourceNodeDelegate().setInheritsBaseResources(ideContext, inheritResources);
    }

    @Override
    public default List<IDEResourceDataStructureEntry> getDataStructureEntries() {
        return getResourceNodeDelegate().getDataStructureEntries();
    }

    @Override
    public default JavaClassNameDelegate<T> getJavaClassNameDelegate() {
        return getResourceNodeDelegate().getJavaClassNameDelegate();
    }

    /**
     * Asks the delegate through isDataStructureEntryCustomized whether the entry is customized and
     * returns that call's result.
     */
    public default boolean calculateIfDataStructureEntryIsCustomized(IDEContext ideContext, IDEResourceDataStructureEntry entry) {
        return getResourceNodeDelegate().isDataStructureEntryCustomized(ideContext, entry);
    }

    /**
     * Entry changes fan out downward: each sub-resource reference is resolved through the
     * context's node resolver, and that node's delegate receives the same action, element id and
     * entry. Only after that, and only for CHANGED, does this node's own delegate recheck data
     * structure merges; ADDED and REMOVED skip the check.
     */
    public default void dataStructureEntriesChanged(IDEContext context, ActionType actionType, UUID dataElementId, IDEResourceDataStructureEntry entry) {
        getSubResourceNodes().forEach(reference -> {
            ResourceNode<?> node = reference.getNode(context.getExternalAccessManager().getNodeResolver());
            node.getResourceNodeDelegate().onDataStructureEntryChanged(context, actionType, dataElementId, entry);
        });
        if (actionType == ActionType.CHANGED) {
            getResourceNodeDelegate().checkDataStructureMerges(context, entry);
        }
    }

    /**
     * Base interface changes flow upward. This node's delegate updates first, then each current
     * usage that is a resource node is told that this node, its sub-resource, changed. The action
     * factory passes null for resourceNode on REMOVED, and EMPTY as the key on ADDED.
     */
    public default void baseInterfacesChanged(IDEContext context, ActionType actionType, @NotNull DashboardDataKey key, @Nullable RQLInterfaceNode resourceNode) {
        getResourceNodeDelegate().onBaseResourceChanged(context, actionType, key, resourceNode);
        getCurrentUsages().forEach(usage -> {
            // Usages that are not resource nodes are skipped.
            if (usage instanceof ResourceNode) {
                ((ResourceNode) usage).getResourceNodeDelegate().onSubResourceChanged(context, actionType, this);
            }
        });
    }

    /**
     * SubResourcesChangeOperation reads this list through getList, and dataStructureEntriesChanged
     * walks it.
     */
    public default List<NodeReferenceComplexProperty<ResourceNode>> getSubResourceNodes() {
        return getResourceNodeDelegate().getSubResourceRefs();
    }

    public Iterable<IDENode> getCurrentUsages();

    /**
     * Kind of change passed to both change hooks; only CHANGED triggers the merge check in
     * dataStructureEntriesChanged.
     */
    public enum ActionType {
        ADDED, CHANGED, REMOVED
    }

    /**
     * doSetValue ignores oldValue and returns whatever the node's setter reports.
     */
    public static class InheritsBaseInterfacesChangeOperation extends AbstractPropertyChangeOperation<ResourceNode, Bool> {

        @Override
        protected boolean doSetValue(IDEContext context, ResourceNode node, Bool oldValue, Bool newValue) {
            return node.setInheritsBaseResources(context, newValue);
        }

        @Override
        public Bool getValue(IDEContext context, ResourceNode node) {
            return node.isInheritingBaseInterfaces();
        }

        @Override
        public String getPropertyName() {
            return PROPERTY_INHERITS_BASE_RESOURCES;
        }
    }

    /**
     * List operations supply only the list and a key; row handling is left to
     * AbstractListPropertyChangeOperation.
     */
    public static class BaseInterfaceListChangeOperation extends AbstractListPropertyChangeOperation<ResourceNode, NodeReferenceComplexProperty<RQLInterfaceNode>> {

        @Override
        protected List<NodeReferenceComplexProperty<RQLInterfaceNode>> getList(IDEContext context, ResourceNode node) {
            return node.getBaseInterfaces();
        }

        @Override
        public String getPropertyName() {
            return PROPERTY_BASE_INTERFACES;
        }
    }

    public static class HasContentChangeOperation extends AbstractPropertyChangeOperation<ResourceNode, Bool> {

        @Override
        protected boolean doSetValue(IDEContext context, ResourceNode node, Bool oldValue, Bool newValue) {
            return node.setHasContent(context, newValue);
        }

        @Override
        public Bool getValue(IDEContext context, ResourceNode node) {
            return node.hasContent();
        }

        @Override
        public String getPropertyName() {
            return PROPERTY_HAS_CONTENT;
        }
    }

    /**
     * setContentType takes no context, so the context given to doSetValue is not forwarded.
     */
    public static class ContentTypeChangeOperation extends AbstractPropertyChangeOperation<ResourceNode, IDEResourceContentType> {

        @Override
        protected boolean doSetValue(IDEContext context, ResourceNode node, IDEResourceContentType oldValue, IDEResourceContentType newValue) {
            return node.setContentType(newValue);
        }

        @Override
        public String getPropertyName() {
            return PROPERTY_CONTENT_TYPE;
        }

        @Override
        public IDEResourceContentType getValue(IDEContext context, ResourceNode node) {
            return node.getContentType();
        }
    }

    public static class DataStructureEntryListChangeOperation extends AbstractListPropertyChangeOperation<ResourceNode, IDEResourceDataStructureEntry> {

        @Override
        protected List<IDEResourceDataStructureEntry> getList(IDEContext context, ResourceNode node) {
            return node.getDataStructureEntries();
        }

        @Override
        public String getPropertyName() {
            return PROPERTY_DATA_STRUCTURE_ENTRIES;
        }
    }

    public static class SubResourcesChangeOperation extends AbstractListPropertyChangeOperation<ResourceNode, NodeReferenceComplexProperty<ResourceNode>> {

        @Override
        protected List<NodeReferenceComplexProperty<ResourceNode>> getList(IDEContext context, ResourceNode resourceNode) {
            return resourceNode.getSubResourceNodes();
        }

        @Override
        public String getPropertyName() {
            return PROPERTY_SUB_RESOURCES;
        }
    }

}
