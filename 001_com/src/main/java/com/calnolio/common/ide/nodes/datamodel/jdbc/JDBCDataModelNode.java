/*
 * Defines a relational data model node: a reference to a JDBC connection plus ordered lists of
 * references to table definition nodes and table relation nodes. The three are written to the
 * property map under separate keys by fillInAdditionalProperties and read back by the import
 * constructor. initEditControllerProperties is needed for editing, since it registers the tabs and
 * the change operations that let property change actions reach the connection reference and both
 * lists through their getters. As listener, the node appends rows when matching children are
 * added, drops rows whose node is killed and rewrites keys when a referenced node is rekeyed;
 * doValidate checks that tables suit SQL and that each relation's tables belong to the model.
 */
package com.calnolio.common.ide.nodes.datamodel.jdbc;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.CompoundAction;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.list.complex.AddComplexListRowAction;
import com.calnolio.common.ide.action.list.complex.ChangeComplexListRowAction;
import com.calnolio.common.ide.action.list.complex.RemoveComplexListRowAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.io.IDEVersion;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractNodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.DefaultListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.connections.JDBCConnectionNode;
import com.calnolio.common.ide.nodes.datamodel.IDEDataModelNode;
import com.calnolio.common.ide.nodes.datamodel.jdbc.synchronizing.DataModelSynchronizer;
import com.calnolio.common.ide.nodes.datastructure.TableDefinitionNode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.util.NodeReferenceComplexProperty;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.datamodel.jdbc.IDEJDBCDataModelValueTab;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.text.Text;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.i18n.UIText;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JDBCDataModelNode extends AbstractIDENode implements IDEDataModelNode, IDENodeListener {

    /**
     * Each key names both the stored map entry and the property that edit actions target.
     */
    public static final String PROPERTY_CONNECTION_REFERENCE = "propertyConnectionReference";
    public static final String PROPERTY_DATA_MODEL_TABLES = "propertyDataModelTables";
    public static final String PROPERTY_TABLE_RELATIONS = "propertyTableRelations";

    /**
     * Marked transient, so Java serialization skips it; persistence goes through
     * fillInAdditionalProperties instead.
     */
    private final transient NodeReference<JDBCConnectionNode> connectionReference = new NodeReference<>(this);
    /**
     * List order is insertion order: childAdded appends at the current size, and removals take
     * rows out by their property.
     */
    private final List<NodeReferenceComplexProperty<TableDefinitionNode>> dataModelTables = new ArrayList<>();
    private final List<NodeReferenceComplexProperty<JDBCTableRelationNode>> dataModelTableRelations = new ArrayList<>();

    /**
     * Constructor for a node created from a new-node configuration; both lists start empty.
     */
    public JDBCDataModelNode(IDEContext context, NewNodeConfigurationContainer newNodeConfig) {
        super(context, newNodeConfig);
    }

    /**
     * Rebuilds the connection reference by UUID, then one complex property per stored map in each
     * list, keeping the stored order.
     */
    public JDBCDataModelNode(ImportHandler importHandler, Map<String, Data> properties) {
        super(importHandler, properties);
        connectionReference.initByUUID(importHandler, properties, PROPERTY_CONNECTION_REFERENCE, this);

        PropertyData.<ReadableDataMap<Text, Data>>getReadableDataList(properties, PROPERTY_DATA_MODEL_TABLES).forEach(tableProperties ->
                dataModelTables.add(new NodeReferenceComplexProperty<>(importHandler, this, tableProperties)));

        PropertyData.<ReadableDataMap<Text, Data>>getReadableDataList(properties, PROPERTY_TABLE_RELATIONS).forEach(joinProperties ->
                dataModelTableRelations.add(new NodeReferenceComplexProperty<>(importHandler,
                        this, joinProperties)));
    }

    /**
     * Registers the value and description tabs and three change operations keyed like the stored
     * properties: one for the connection reference and one list operation per list, each reaching
     * its data through the getters below.
     */
    public static void initEditControllerProperties() {
        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_JDBC_DATA_MODEL_NODE,
                IDEJDBCDataModelValueTab.TAB_META_INFO,
                IDEDescriptionTab.TAB_META_INFO);

        IDENodeEditController.registerPropertyChangeOperation(
                new AbstractNodeReferencePropertyChangeOperation<JDBCDataModelNode, JDBCConnectionNode>(
                        PROPERTY_CONNECTION_REFERENCE) {

                    @Override
                    public NodeReference<JDBCConnectionNode> getNodeReference(NodeResolver nodeResolver,
                                                                              JDBCDataModelNode node) {
                        return node.connectionReference;
                    }
                },
                new DefaultListPropertyChangeOperation<>(PROPERTY_DATA_MODEL_TABLES,
                        JDBCDataModelNode::getDataModelTables),
                new DefaultListPropertyChangeOperation<>(PROPERTY_TABLE_RELATIONS,
                        JDBCDataModelNode::getDataModelTableRelations));
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_JDBC_DATA_MODEL_NODE;
    }

    /**
     * Killing this node needs no extra cleanup of its own.
     */
    @Override
    protected void doKill(IDEContext context) {
    }

    @Override
    @NotNull
    public NodeClassType getNodeClassType() {
        return NodeClassType.JDBC_DATA_MODEL;
    }

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> out) {
        connectionReference.fillPropertiesMap(PROPERTY_CONNECTION_REFERENCE, out);
        out.put(PROPERTY_DATA_MODEL_TABLES,
                ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(dataModelTables).map(NodeReferenceComplexProperty::getPersistentRepresentation))));
        out.put(PROPERTY_TABLE_RELATIONS,
                ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(dataModelTableRelations).map(NodeReferenceComplexProperty::getPersistentRepresentation))));
    }

    @Override
    protected void doValidate(ValidationResult result, IDEExternalAccessManager accessManager) {
        NodeResolver nodeResolver = accessManager.getNodeResolver();

        // Rows whose table no longer resolves are skipped; each resolved table that
        // TableDefinitionNode reports as not SQL supported adds one error naming it.
        dataModelTables.stream()
                .map(property -> property.getNode(nodeResolver))
                .filter(tableDefinitionNode -> tableDefinitionNode != null && !TableDefinitionNode.isSQLSupported(tableDefinitionNode, nodeResolver))
                .forEach(tableDefinitionNode -> result.error(UIText.textDE("Das Element '%1' kann in diesem Kontext nicht verwendet werden!")
                        .param("%1", tableDefinitionNode.getNodeName()).build()));

        // For each resolved relation, the parent and child tables must both appear in the table
        // list; e.g. relation R from A to B with only A listed yields one error naming B and R. A
        // side that does not resolve is not checked.
        dataModelTableRelations.stream()
                .map(property -> property.getNode(nodeResolver))
                .filter(Objects::nonNull)
                .forEach(joinNode -> {
                    JDBCTableRelationNode.JDBCTableRelationship tableRelationship = joinNode.getTableRelationship();

                    TableDefinitionNode parentTable = tableRelationship.getParentTable(nodeResolver);
                    if (parentTable != null && dataModelTables.stream().noneMatch(property -> property.pointsToNode(parentTable))) {
                        result.error(UIText.textDE("Die Tabelle '%1' aus der Beziehung '%2' ist nicht im Datenmodell enthalten!")
                                .param("%1", parentTable.getName()).param("%2", joinNode.getName()).build());
                    }

                    TableDefinitionNode childTable = tableRelationship.getChildTable(nodeResolver);
                    if (childTable != null && dataModelTables.stream().noneMatch(property -> property.pointsToNode(childTable))) {
                        result.error(UIText.textDE("Die Tabelle '%1' aus der Beziehung '%2' ist nicht im Datenmodell enthalten!")
                                .param("%1", childTable.getName()).param("%2", joinNode.getName()).build());
                    }
                });

        // Projects whose language level is below V112 are marked as having an invalid version.
        if (getProjectNode().getLanguageLevel().compareTo(IDEVersion.V112) < 0) {
            result.invalidVersion();
        }
    }

    /**
     * Creates the synchronizer for simple table creation, adds one table from the row metadata and
     * finishes it, in that order.
     */
    public void addTable(IDEContext context, String tableName, DataRowMetaData metaData) {
        DataModelSynchronizer synchronizer = DataModelSynchronizer.createForSimpleTableCreation(context, this);
        synchronizer.addTable(tableName, metaData);
        synchronizer.finish();
    }

    /**
     * Changes to referenced nodes need no reaction here.
     */
    @Override
    public void nodeChanged(IDEContext context, @NotNull IDENode changed, PropertyChangeEvent event) {
    }

    /**
     * Returns the live list, not a copy; the list change operation registered in
     * initEditControllerProperties works on it through this getter.
     */
    public List<NodeReferenceComplexProperty<TableDefinitionNode>> getDataModelTables() {
        return dataModelTables;
    }

    public List<NodeReferenceComplexProperty<JDBCTableRelationNode>> getDataModelTableRelations() {
        return dataModelTableRelations;
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        // Built anew on each call, unlike the shared set in JDBCDataModelContainer.
        return NodeClassSet.of(JDBCConnectionNode.class, TableDefinitionNode.class, JDBCTableRelationNode.class);
    }

    @Override
    protected void childAdded(@Nullable IDEContext context, AbstractIDENode childNode) {
        // Rows are added only with a context and outside a paste; the new row goes at the end,
        // e.g. index 2 when two tables are listed. Other child types add no row.
        super.childAdded(context, childNode);

        if (context != null && !isPasteInProgress()) {
            if (childNode instanceof TableDefinitionNode) {
                context.getActionHandler().executeNowUndoAfterCurrentAction(context, new AddComplexListRowAction<>(this,
                        PROPERTY_DATA_MODEL_TABLES, new NodeReferenceComplexProperty<>(this,
                        (TableDefinitionNode) childNode, context.getExternalAccessManager().getNodeResolver()),
                        dataModelTables.size()), true);
            } else if (childNode instanceof JDBCTableRelationNode) {
                context.getActionHandler().executeNowUndoAfterCurrentAction(context, new AddComplexListRowAction<>(this,
                        PROPERTY_TABLE_RELATIONS, new NodeReferenceComplexProperty<>(this,
                        (JDBCTableRelationNode) childNode, context.getExternalAccessManager().getNodeResolver()),
                        dataModelTableRelations.size()), true);
            }
        }
    }

    @Override
    public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
        // Collects the removal of every row in either list that points to the killed node's key
        // into one compound action, run once and only when it holds at least one removal.
        CompoundAction compoundAction = new CompoundAction();

        this.dataModelTables.stream()
                .filter(property -> property.pointsToNode(killContext.getDashboardDataKey()))
                .forEach(tableProperty -> compoundAction.addAction(new RemoveComplexListRowAction<>(this,
                        PROPERTY_DATA_MODEL_TABLES, tableProperty)));

        this.dataModelTableRelations.stream()
                .filter(property -> property.pointsToNode(killContext.getDashboardDataKey()))
                .forEach(joinProperty -> compoundAction.addAction(new RemoveComplexListRowAction<>(this,
                        PROPERTY_TABLE_RELATIONS, joinProperty)));

        if (!compoundAction.isEmpty()) {
            context.getActionHandler().executeNowUndoAfterCurrentAction(context, compoundAction);
        }
    }

    @Override
    public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
        // Only when the connection reference points to the old key is it updated, through an
        // action given an accessor to the field.
        if (connectionReference.pointsToNode(keyChangeContext.getOldNodeKey())) {
            context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                    new NodeKeyUpdateAction<>(this, (node) -> node.connectionReference, keyChangeContext));
        }

        // Each list change is built by applying nodeKeyChanged to every entry; executeIfNotEmpty
        // runs it only when some entry changed.
        ChangeComplexListRowAction.modifyComplexList(this, PROPERTY_DATA_MODEL_TABLES,
                dataModelTables, complexProperty -> complexProperty.nodeKeyChanged(keyChangeContext)).executeIfNotEmpty(context);
        ChangeComplexListRowAction.modifyComplexList(this, PROPERTY_TABLE_RELATIONS,
                dataModelTableRelations, complexProperty -> complexProperty.nodeKeyChanged(keyChangeContext))
                .executeIfNotEmpty(context);
    }
}
