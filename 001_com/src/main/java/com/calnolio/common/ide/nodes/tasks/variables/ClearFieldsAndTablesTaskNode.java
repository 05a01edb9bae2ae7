/*
 * Defines a task node that holds a list of references to field, table or folder nodes, and builds
 * a runtime task that empties them. When the task runs, it resolves each reference and walks
 * folders recursively into a set, so a node reached twice is cleared once. It then sets each field
 * to the NIL of its value's data type and removes every row from each table through the data
 * provider. The list is persisted under PROPERTY_ITEMS_TO_DELETE as wrapped property maps and
 * rebuilt from them by the import constructor. It is kept in step with the referenced nodes
 * through kill and key-change notifications, applied as list row actions.
 */
package com.calnolio.common.ide.nodes.tasks.variables;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.action.CompoundAction;
import com.calnolio.common.ide.action.NodeDependentProperty;
import com.calnolio.common.ide.action.list.complex.ChangeComplexListRowAction;
import com.calnolio.common.ide.action.list.complex.RemoveComplexListRowAction;
import com.calnolio.common.ide.nodes.AbstractListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.PartialImportHandler;
import com.calnolio.common.ide.nodes.interfaces.RowBuilderConfigIDENode;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.structure.FolderNode;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.nodes.tasks.AbstractTaskNode;
import com.calnolio.common.ide.nodes.tasks.Task;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.nodes.variables.IDETableNode;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.tasks.BasicRowBuilderTaskConfigurationTab;
import com.calnolio.common.ide.sections.tasks.advancedconfiguration.AdvancedTaskConfigurationTab;
import com.calnolio.common.ide.sections.tasks.variables.ClearFieldsAndTablesTaskRowBuilder;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.modeling.table.ListBasedTable;
import ln.base_data.text.Text;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;

/**
 * Task node that sets {@link IDEFieldNode}s to the NIL value of their current data type and clears
 * {@link IDETableNode}s, i.e. removes all rows from the tables.
 */
public class ClearFieldsAndTablesTaskNode extends AbstractTaskNode implements RowBuilderConfigIDENode {

    /**
     * Adds field, table and folder nodes to the base task classes; folders are accepted because
     * collectNodes descends into their children at run time.
     */
    private static final NodeClassSet SUPPORTED_NODE_CLASSES = NodeClassSet.of(
            AbstractTaskNode.SUPPORTED_NODE_CLASSES,
            IDEFieldNode.class,
            IDETableNode.class,
            FolderNode.class
    );
    /**
     * One shared row builder list, returned unchanged by every instance's getRowBuilderList.
     */
    private static final List<RowBuilder> ROW_BUILDERS = Collections.singletonList(ClearFieldsAndTablesTaskRowBuilder.DEFAULT_ROW_BUILDER);
    /**
     * Entries stay in editor order and may repeat a node or overlap through folders; duplicates
     * are only merged when the task runs.
     */
    private final List<ItemToClear> itemsToClear = new ArrayList<>();

    /**
     * A newly created node starts with an empty item list.
     */
    public ClearFieldsAndTablesTaskNode(IDEContext context, NewNodeConfigurationContainer nodeConfiguration) {
        super(context, nodeConfiguration);
    }

    /**
     * The properties must contain PROPERTY_ITEMS_TO_DELETE as a list of property maps, which is
     * the shape fillInFurtherAdditionalProperties writes; each map becomes one ItemToClear in list
     * order.
     */
    public ClearFieldsAndTablesTaskNode(ImportHandler importHandler, Map<String, Data> properties) {
        super(importHandler, properties);

        for (ReadableDataMap<Text, Data> entry : (ReadableDataList<ReadableDataMap<Text, Data>>)properties.get(PROPERTY_ITEMS_TO_DELETE)) {
            itemsToClear.add(new ItemToClear(this, importHandler, entry));
        }
    }

    /**
     * Returns the live list, not a copy, so ItemToClearListChangeOperation edits this node's state
     * directly.
     */
    private List<ItemToClear> getItemsToClear() {
        return itemsToClear;
    }

    /**
     * Calls the base registration first, then registers the basic, advanced and description tabs
     * for this node type and the operation that routes list edits on PROPERTY_ITEMS_TO_DELETE to
     * itemsToClear.
     */
    public static void initEditControllerProperties() {
        AbstractTaskNode.initEditControllerProperties();

        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_CLEAR_FIELDS_AND_TABLES_TASK_NODE,
                BasicRowBuilderTaskConfigurationTab.TAB_META_INFO,
                AdvancedTaskConfigurationTab.TAB_META_INFO,
                IDEDescriptionTab.TAB_META_INFO);

        IDENodeEditController.registerPropertyChangeOperation(new ItemToClearListChangeOperation());
    }

    @Override
    public @NotNull Task createTask(IDEExecutionContext ideContext, ProcessLogger processLogger, ClassLoader localClassLoader) {
        // The anonymous task reads itemsToClear from the node when doExecute runs, not when
        // createTask is called, so later edits to the list are seen.
        return new Task(processLogger, toString()) {
            @Override
            protected void doExecute(IDEExecutionContext ideContext) throws ScriptExecutionException {
                DataProvider dataProvider = ideContext.getDataProvider();
                NodeResolver nodeResolver = ideContext.getExternalAccessManager().getNodeResolver();

                Iterator<ItemToClear> iterator  = itemsToClear.iterator();
                // Set membership follows IDENode equality; for example, if field F is listed
                // directly and also sits inside a listed folder D, F is added twice but cleared
                // once.
                Set<IDENode> deduplicatedNodes = new HashSet<>();
                while (iterator.hasNext()) {
                    // A reference that resolves to null, or to any node that is not a field, table
                    // or folder, adds nothing to the set.
                    collectNodes(iterator.next().getNodeToClear(nodeResolver), deduplicatedNodes);
                }

                // Nodes are cleared in HashSet iteration order, not in list order.
                for (IDENode node : deduplicatedNodes) {
                    if (node instanceof IDEFieldNode) {
                        DashboardDataKey key = node.createDashboardDataKey();
                        // The NIL is taken from the data type of the value the field holds now, so
                        // the field keeps its type and only loses its content.
                        dataProvider.setValue(key, dataProvider.getValue(key).getDataType().NIL());
                    } else if (node instanceof IDETableNode) {
                        DashboardDataKey key = node.createDashboardDataKey();
                        ListBasedTable table = dataProvider.getTable(key);
                        // The row list is emptied in place, and the same table is then passed back
                        // through setTable so the change goes through the data provider.
                        table.getRowList().clear();
                        dataProvider.setTable(key, table);
                    } else {
                        // collectNodes only adds field and table nodes, so the set holds nothing
                        // that reaches this branch.
                        throw new ClassCastException("snh: unknown class");
                    }
                }
            }

            // Depth-first walk: nested folders are fully descended, and an empty folder adds
            // nothing.
            private void collectNodes(IDENode node, Set<IDENode> deduplicatedSet) {
                if (node instanceof IDEFieldNode) {
                    deduplicatedSet.add(node);
                } else if (node instanceof IDETableNode) {
                    deduplicatedSet.add(node);
                } else if (node instanceof FolderNode) {
                    Iterator<? extends IDENode> iterator = node.getChildrenIterator();
                    while (iterator.hasNext()) {
                        collectNodes(iterator.next(), deduplicatedSet);
                    }
                }
            }
        };
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_CLEAR_FIELDS_AND_TABLES_TASK_NODE;
    }

    /**
     * Writes one wrapped property map per item, in list order, under the key the import
     * constructor reads back.
     */
    @Override
    protected void fillInFurtherAdditionalProperties(Map<String, Data> properties) {
        super.fillInFurtherAdditionalProperties(properties);

        properties.put(PROPERTY_ITEMS_TO_DELETE, ReadableDataList.valueOf(
                IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(itemsToClear).map(ItemToClear::getPersistentRepresentation))));
    }

    @Override
    protected void doKill(IDEContext context) {
        super.doKill(context);

        // After the base kill, each item releases its own node reference.
        for (ItemToClear itemToClear : itemsToClear) {
            itemToClear.kill(context);
        }
    }

    @Override
    public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
        super.nodeKilled(context, killContext);

        // Removals are collected as actions rather than deleting from itemsToClear while iterating
        // over it, and they run as one compound action only if at least one item pointed at the
        // killed node.
        CompoundAction compoundAction = new CompoundAction();
        for (ItemToClear itemToClear : itemsToClear) {
            if (itemToClear.nodeKilled(killContext).isKill()) {
                compoundAction.addAction(
                        new RemoveComplexListRowAction<>(this, PROPERTY_ITEMS_TO_DELETE, itemToClear));
            }
        }
        compoundAction.executeIfNotEmpty(context);
    }

    @Override
    public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
        super.nodeKeyChanged(context, keyChangeContext);


        // Each item returns a modifier; only items whose reference points at the old key get one
        // that updates the reference, and the resulting action runs only when something changed.
        ChangeComplexListRowAction.modifyComplexList(this, PROPERTY_ITEMS_TO_DELETE, itemsToClear,
                (itemToClear -> itemToClear.nodeKeyChanged(keyChangeContext))).executeIfNotEmpty(context);
    }

    @Override
    public void nodeChanged(IDEContext context, @NotNull IDENode node, PropertyChangeEvent propertyChangeEvent) {
        super.nodeChanged(context, node, propertyChangeEvent);

        // ItemToClear.nodeChanged returns noOp for every item, so this step leaves the list as it
        // is.
        ChangeComplexListRowAction.modifyComplexList(this, PROPERTY_ITEMS_TO_DELETE, itemsToClear,
                (itemToClear -> itemToClear.nodeChanged(node, propertyChangeEvent))).executeIfNotEmpty(context);
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        return SUPPORTED_NODE_CLASSES;
    }

    @Override
    public @NotNull List<RowBuilder> getRowBuilderList() {
        return ROW_BUILDERS;
    }

    /**
     * Key under which the item list is persisted and which the list row actions and change
     * operation address.
     */
    public static final String PROPERTY_ITEMS_TO_DELETE =  "itemsToDeleteKey";
    /**
     * Connects the generic list-editing actions to this node's itemsToClear list; it is registered
     * in initEditControllerProperties.
     */
    private static class ItemToClearListChangeOperation
            extends AbstractListPropertyChangeOperation<ClearFieldsAndTablesTaskNode, ItemToClear> {
        @Override
        protected List<ItemToClear> getList(IDEContext context, ClearFieldsAndTablesTaskNode node) {
            return node.getItemsToClear();
        }

        @Override
        public String getPropertyName() {
            return PROPERTY_ITEMS_TO_DELETE;
        }
    }

    /**
     * One list entry: a node reference owned by the task node, persisted as a wrapped map with a
     * single key.
     */
    public static class ItemToClear implements  ComplexProperty<ReadableDataMap<Text, Data>>, NodeDependentProperty<ItemToClear> {

        private final NodeReference<IDENode> nodeReference;
        /**
         * Passed as the listener when the reference is pointed at a node, and reused by createCopy
         * and setNodeToClear.
         */
        private final ClearFieldsAndTablesTaskNode owner;

        /**
         * Points a fresh reference at the given node and registers the owner on it.
         */
        public ItemToClear(ClearFieldsAndTablesTaskNode owner, NodeResolver nodeResolver, IDENode itemToClear) {
            this.owner = owner;
            this.nodeReference = new NodeReference<>(owner);

            nodeReference.setNewNode(itemToClear, nodeResolver, owner);
        }

        /**
         * Restores the reference by UUID from the map stored under
         * PROPERTY_NODE_TO_CLEAR_REFERENCE, the inverse of toPropertyMap.
         */
        public ItemToClear(ClearFieldsAndTablesTaskNode owner, ImportHandler importHandler, ReadableDataMap<Text, Data> propertyMap) {
            Map<String, Data> unpackedProperties = PropertyMapDataUtil.unwrapPropertyMap(propertyMap);
            this.owner = owner;
            this.nodeReference = new NodeReference<>(owner);

            nodeReference.initByUUID(importHandler,
                    unpackedProperties, PROPERTY_NODE_TO_CLEAR_REFERENCE, owner);

        }

        /**
         * Resolves the other item's node and builds a new reference for it, so the copy does not
         * share the other item's NodeReference.
         */
        public static ItemToClear createCopy(ItemToClear other, NodeResolver nodeResolver) {
            return new ItemToClear(other.owner, nodeResolver, other.nodeReference.getNode(nodeResolver));
        }

        private ReadableDataMap<Text, Data> toPropertyMap() {
            Map<String, Data> properties = new HashMap<>();
            nodeReference.fillPropertiesMap(PROPERTY_NODE_TO_CLEAR_REFERENCE, properties);

            return PropertyMapDataUtil.wrapPropertyMap(properties);
        }

        /**
         * The IDE root node must be a ProjectNode and parentNode a ClearFieldsAndTablesTaskNode;
         * the partial import handler is closed by try-with-resources once the item is built.
         */
        private static ItemToClear createFromPersistent(IDEContext ideContext, IDENode parentNode, ReadableDataMap<Text, Data> persistentRepresentation) {
            try (PartialImportHandler importHandler = new PartialImportHandler((ProjectNode) ideContext.getIDEPanel().propRootNode().get(),
                    ideContext.getExternalAccessManager().getNodeResolver())) {

                return new ItemToClear((ClearFieldsAndTablesTaskNode)parentNode, importHandler, persistentRepresentation);
            }
        }

        public IDENode getNodeToClear(NodeResolver resolver) {
            return nodeReference.getNode(resolver);
        }

        /**
         * Returns whatever nodeReference.setNewNode reports, with the owner registered as
         * listener.
         */
        public boolean setNodeToClear(IDENode node, NodeResolver resolver) {
            return nodeReference.setNewNode(node, resolver, owner);
        }

        public boolean pointsToNode(DashboardDataKey otherDataKey) {
            return nodeReference.pointsToNode(otherDataKey);
        }

        @Override
        public void kill(IDEContext context) {
            nodeReference.kill(context.getExternalAccessManager().getNodeResolver());
        }

        @Override
        public @NotNull ObjectModifier<ItemToClear> nodeKilled(@NotNull IDENodeKillContext killContext) {
            // A kill modifier makes the owning node remove this item via
            // RemoveComplexListRowAction.
            if (nodeReference.pointsToNode(killContext.getDashboardDataKey())) {
                return ObjectModifier.kill();
            }
            return ComplexProperty.ObjectModifier.noOp();
        }

        @Override
        public @NotNull ObjectModifier<ItemToClear> nodeKeyChanged(@NotNull IDENodeKeyChangeContext keyChangeContext) {
            if (nodeReference.pointsToNode(keyChangeContext.getOldNodeKey())) {
                // The modifier runs later on the item it is given, using that context's resolver
                // to move the reference to the new key.
                return (context, itemToClear) -> {
                    itemToClear.nodeReference.updateNodeKey(context.getExternalAccessManager().getNodeResolver(),
                            keyChangeContext);
                    return itemToClear;
                };
            }

            return ObjectModifier.noOp();
        }

        @Override
        public @NotNull ObjectModifier<ItemToClear> nodeChanged(@NotNull IDENode node, PropertyChangeEvent propertyChangeEvent) {
            // Changes to a node's properties never alter which node is cleared, so no modification
            // is returned.
            return ObjectModifier.noOp();
        }

        @Override
        public @NotNull ObjectCreator<ReadableDataMap<Text, Data>> getObjectCreator() {
            return ItemToClear::createFromPersistent;
        }

        @Override
        public ReadableDataMap<Text, Data> getPersistentRepresentation() {
            return toPropertyMap();
        }

        /**
         * Map key for the node reference inside each item's persisted map.
         */
        public static final String PROPERTY_NODE_TO_CLEAR_REFERENCE = "nodeToClearReferenceKey";
    }
}
