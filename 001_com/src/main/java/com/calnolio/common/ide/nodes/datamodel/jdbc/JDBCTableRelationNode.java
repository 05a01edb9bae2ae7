/*
 * Models an IDE node that describes a foreign-key relationship between two table definition nodes,
 * holding a parent and a child table reference plus two ordered column lists. The inner
 * relationship object owns that state: it loads it from a property map on import, writes it back
 * through fillInAdditionalProperties, validates it, reacts to kill, change and key-change events
 * on the referenced tables, and builds an ALTER TABLE statement from it. Static operation classes,
 * registered by initEditControllerProperties, let the edit controller read and set each property
 * by name. Setting parent columns resizes the child columns to match, and side-effect column edits
 * are queued as undoable PropertyChangeActions.
 */
package com.calnolio.common.ide.nodes.datamodel.jdbc;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.io.IDEVersion;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.PartialImportHandler;
import com.calnolio.common.ide.nodes.datastructure.IDEDataStructureNode;
import com.calnolio.common.ide.nodes.datastructure.TableDefinitionNode;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.datamodel.jdbc.IDEJDBCTableRelationConfigurationTab;
import com.calnolio.common.ide.util.InternalIDEUtil;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.connections.jdbc.JDBCConstants;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_util.StringUtil;
import ln.base_util.Util;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * JDBC table relationship definitions for table creation.
 **/
public class JDBCTableRelationNode extends AbstractIDENode {

    /**
     * Property keys shared by persistence, the import constructor, the registered change
     * operations and the PropertyChangeActions; changing a string changes the key under which
     * stored nodes are written and read back.
     */
    public static final String TABLE_RELATIONSHIP = "tableRelationship";
    public static final String PARENT_TABLE = "parentTable";
    public static final String CHILD_TABLE = "childTable";
    public static final String CHILD_COLUMNS = "childTableColumn";
    public static final String PARENT_COLUMNS = "parentTableColumn";
    /**
     * Holds all relationship state; kill, persistence and validation of the node all delegate to
     * it.
     */
    private final JDBCTableRelationship relationship;

    /**
     * Creates a new node whose relationship has both table references unset and both column lists
     * empty.
     */
    public JDBCTableRelationNode(IDEContext ctx, NewNodeConfigurationContainer config) {
        super(ctx, config);
        this.relationship = new JDBCTableRelationship();
    }

    /**
     * Rebuilds a node from stored properties; the relationship reads the table UUIDs and column
     * lists from the same map the superclass receives.
     */
    public JDBCTableRelationNode(ImportHandler ctx, Map<String, Data> properties) {
        super(ctx, properties);
        this.relationship = new JDBCTableRelationship(ctx, properties);
    }

    /**
     * Registers the configuration and description tabs for this node type and one property-change
     * operation per property key, so that edits of each key are routed through the matching
     * operation class below.
     */
    public static void initEditControllerProperties() {
        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_TABLE_RELATION_NODE,
                IDEJDBCTableRelationConfigurationTab.TAB_META_INFO,
                IDEDescriptionTab.TAB_META_INFO);

        IDENodeEditController.registerPropertyChangeOperation(
                new TableRelationshipOperation(),
                new ParentTableOperation(),
                new ChildTableOperation(),
                new ParentColumnsOperation(),
                new ChildColumnsOperation());
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_TABLE_RELATION_NODE;
    }

    @Override
    @NotNull
    public NodeClassType getNodeClassType() {
        return NodeClassType.DATA_MODEL_TABLE_RELATION;
    }

    public JDBCTableRelationship getTableRelationship() {
        return relationship;
    }

    /**
     * Releases both table references when the node is deleted.
     */
    @Override
    protected void doKill(IDEContext ctx) {
        relationship.killReferences(ctx);
    }

    /**
     * Adds the table references and column lists to the map that the import constructor later
     * reads back.
     */
    @Override
    protected void fillInAdditionalProperties(Map<String, Data> properties) {
        getTableRelationship().fillInAdditionalProperties(properties);
    }

    @Override
    protected void doValidate(ValidationResult result, IDEExternalAccessManager externalAccessManager) {
        // Problems are added to result as errors rather than thrown.
        relationship.validate(externalAccessManager.getNodeResolver(), result);
    }

    /**
     * Non-static inner class so it can reach the enclosing node for change events and undo
     * actions. It is handed to both table references as their listener, and table deletions, edits
     * and key changes come back through the IDENodeListener methods below.
     */
    public class JDBCTableRelationship implements IDENodeListener {

        /**
         * Both references belong to the enclosing node; they start empty and are filled by
         * initByUUID on import or by setNewNode on edits.
         */
        private NodeReference<TableDefinitionNode> parentTable = new NodeReference<>(getJDBCTableRelationNode());
        private NodeReference<TableDefinitionNode> childTable = new NodeReference<>(getJDBCTableRelationNode());

        /**
         * Column lists are positional: the i-th child column pairs with the i-th parent column in
         * the generated FOREIGN KEY clause, which is why ParentColumnsOperation resizes the child
         * list to the parent length. A NIL name marks an unselected slot.
         */
        private final List<ColumnContainer> childColumns = new ArrayList<>();
        private final List<ColumnContainer> parentColumns = new ArrayList<>();

        public JDBCTableRelationship() {
            super();
        }

        public JDBCTableRelationship(ImportHandler ctx, Map<String, Data> properties) {
            super();

            // Restores each reference from the UUID stored under its table key and passes this
            // relationship as its listener.
            this.parentTable.initByUUID(ctx, properties, PARENT_TABLE, this);
            this.childTable.initByUUID(ctx, properties, CHILD_TABLE, this);

            // Each column entry is stored as a property map; a missing key leaves the list empty.
            ReadableDataList<ReadableDataMap<Text, Data>> parentTableColumns = (ReadableDataList<ReadableDataMap<Text, Data>>) properties.get(PARENT_COLUMNS);
            if (parentTableColumns != null) {
                for (ReadableDataMap<Text, Data> columnMap : parentTableColumns) {
                    this.parentColumns.add(new ColumnContainer(ctx, columnMap));
                }
            }

            ReadableDataList<ReadableDataMap<Text, Data>> childTableColumns = (ReadableDataList<ReadableDataMap<Text, Data>>) properties.get(CHILD_COLUMNS);
            if (childTableColumns != null) {
                for (ReadableDataMap<Text, Data> columnMap : childTableColumns) {
                    this.childColumns.add(new ColumnContainer(ctx, columnMap));
                }
            }
        }

        public JDBCTableRelationNode getJDBCTableRelationNode() {
            return JDBCTableRelationNode.this;
        }

        public TableDefinitionNode getParentTable(NodeResolver resolver) {
            return this.parentTable.getNode(resolver);
        }

        /**
         * Does nothing when the resolved current table already equals parent, so re-selecting the
         * same table keeps its columns. Otherwise the reference is switched first, because
         * refreshColumns checks the columns of whatever table is referenced at that moment.
         */
        public void setParentTable(NodeResolver nodeResolver, @Nullable TableDefinitionNode parent, IDEContext ctx) {
            if (!Util.equals(this.parentTable.getNode(nodeResolver), parent)) {
                this.parentTable.setNewNode(parent, nodeResolver, this);
                refreshColumns(nodeResolver, ctx, PARENT_COLUMNS);
            }
        }

        public TableDefinitionNode getChildTable(NodeResolver resolver) {
            return this.childTable.getNode(resolver);
        }

        /**
         * Same as setParentTable for the child side; only the child columns are rechecked.
         */
        public void setChildTable(NodeResolver nodeResolver, @Nullable TableDefinitionNode child, IDEContext ctx) {
            if (!Util.equals(this.childTable.getNode(nodeResolver), child)) {
                this.childTable.setNewNode(child, nodeResolver, this);
                refreshColumns(nodeResolver, ctx, CHILD_COLUMNS);
            }
        }

        /**
         * Builds one clause per line: ALTER TABLE on the child table, ADD CONSTRAINT named after
         * this node's string form, FOREIGN KEY with the child columns, REFERENCES the parent table
         * with the parent columns. Example with schema S, child Orders, parent Customers and
         * column pairs custId/id: ALTER TABLE q(S).q(Orders), ADD CONSTRAINT q(node), FOREIGN KEY
         * (q(custId)), REFERENCES q(S).q(Customers)(q(id)), where q is quoteIdentifier. Both
         * tables must resolve, because toString is called on them directly.
         */
        public String createAlterTableConstraintStatement(IDEExecutionContext ctx, JDBCDatabaseConfig config) {
            StringBuilder result = new StringBuilder();

            result.append("ALTER TABLE ");

            // The schema prefix is added only for a non-empty schema name; the REFERENCES table
            // below follows the same rule, so both tables are qualified alike.
            if (!StringUtil.isEmpty(config.getSchemaName())) {
                result.append(JDBCConstants.quoteIdentifier(config.getSchemaName())).append(".");
            }
            result.append(JDBCConstants.quoteIdentifier(getChildTable(ctx.getExternalAccessManager().getNodeResolver()).toString())).append("\n");

            result.append("ADD CONSTRAINT ").append(JDBCConstants.quoteIdentifier(getJDBCTableRelationNode().toString())).append("\n");

            result.append("FOREIGN KEY (");
            // The first flag puts a comma before every column except the first, so a, b and c give
            // a,b,c with no trailing comma; an empty list gives FOREIGN KEY ().
            boolean first = true;
            for (ColumnContainer col : this.childColumns) {
                if (first) {
                    first = false;
                } else {
                    result.append(",");
                }
                result.append(JDBCConstants.quoteIdentifier(col.getColumn().encode()));
            }
            result.append(")\n");

            result.append("REFERENCES ");
            if (!StringUtil.isEmpty(config.getSchemaName())) {
                result.append(JDBCConstants.quoteIdentifier(config.getSchemaName())).append(".");
            }
            result.append(JDBCConstants.quoteIdentifier(getParentTable(ctx.getExternalAccessManager().getNodeResolver()).toString())).append("(");
            // Reset so the parent column list gets the same comma handling.
            first = true;
            for (ColumnContainer col : this.parentColumns) {
                if (first) {
                    first = false;
                } else {
                    result.append(",");
                }
                result.append(JDBCConstants.quoteIdentifier(col.getColumn().encode()));
            }
            result.append(")");

            return result.toString();
        }

        /**
         * Returns the field itself rather than a copy, so callers see, and can change, the stored
         * order.
         */
        public List<ColumnContainer> getChildColumns() {
            return this.childColumns;
        }

        public List<ColumnContainer> getParentColumns() {
            return this.parentColumns;
        }

        /**
         * Writes each reference under its table key and each column list, in list order, as a list
         * of maps built by toDataMap, so positions survive a save and reload.
         */
        protected void fillInAdditionalProperties(Map<String, Data> properties) {
            parentTable.fillPropertiesMap(PARENT_TABLE, properties);
            childTable.fillPropertiesMap(CHILD_TABLE, properties);
            properties.put(PARENT_COLUMNS, ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(this.parentColumns)
                    .map(ColumnContainer::toDataMap))));
            properties.put(CHILD_COLUMNS, ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(this.childColumns)
                    .map(ColumnContainer::toDataMap))));
        }

        /**
         * Resets columns that no longer exist in the referenced table and records the change as an undoable action.
         */
        private void refreshColumns(NodeResolver nodeResolver, IDEContext ctx, String propName) {
            // propName selects the side: PARENT_COLUMNS checks against the parent table, and any
            // other value against the child table.
            List<?> availableColumns;
            if (propName.equals(PARENT_COLUMNS)) {
                availableColumns = InternalIDEUtil.getColumns(getParentTable(nodeResolver), nodeResolver);
            } else {
                availableColumns = InternalIDEUtil.getColumns(getChildTable(nodeResolver), nodeResolver);
            }

            boolean changed = false;
            // Works on copies so the stored list stays untouched here; the changed copy is applied
            // through a PropertyChangeAction, which makes the reset undoable.
            List<ColumnContainer> newCols = new ArrayList<>(propName.equals(PARENT_COLUMNS) ? this.parentColumns.size() : this.childColumns.size());
            if (propName.equals(PARENT_COLUMNS))
                this.parentColumns.forEach(container -> newCols.add(new ColumnContainer(container.column)));
            else
                this.childColumns.forEach(container -> newCols.add(new ColumnContainer(container.column)));

            // Any column not found among the table's columns becomes NIL but keeps its slot, so
            // parent and child positions still line up. Example: [id, name] checked against a
            // table with only id gives [id, NIL] and changed becomes true.
            for (ColumnContainer col : newCols) {
                if (!availableColumns.contains(col.getColumn().encode())) {
                    changed |= col.setColumn(Name.NIL);
                }
            }
            // An action is queued only when at least one slot was reset, so a table edit that
            // keeps every column records no undo step.
            if (changed) {
                ctx.getActionHandler().executeNowUndoAfterCurrentAction(ctx, new PropertyChangeAction(ctx, JDBCTableRelationNode.this, propName, newCols));
            }
        }

        /**
         * Reports an error for each missing table, for each table that is a data structure without
         * SQL support, and at most one error per column list holding a NIL slot, since each loop
         * breaks after the first. Finally flags an invalid version when the project's language
         * level is below V112.
         */
        private void validate(NodeResolver resolver, ValidationResult result) {
            TableDefinitionNode parent = parentTable.getNode(resolver);
            if (parent == null) {
                result.error(UIText.DE("Bitte wählen Sie eine Tabelle für das Parent-Element!"));
            } else if (parent instanceof IDEDataStructureNode) {
                IDEDataStructureNode parentTable = (IDEDataStructureNode) parent;
                if (!parentTable.isSQLSupported(resolver))
                    result.error(UIText.textDE("Das Element '%1' kann in diesem Kontext nicht verwendet werden!")
                            .param("%1", (Data) parent.getName())
                            .build());
            }
            TableDefinitionNode child = childTable.getNode(resolver);
            if (child == null) {
                result.error(UIText.DE("Bitte wählen Sie eine Tabelle für die Child-Elemente!"));
            } else if (child instanceof IDEDataStructureNode) {
                IDEDataStructureNode childTable = (IDEDataStructureNode) child;
                if (!childTable.isSQLSupported(resolver))
                    result.error(UIText.textDE("Das Element '%1' kann in diesem Kontext nicht verwendet werden!")
                            .param("%1", (Data) child.getName())
                            .build());
            }

            for (ColumnContainer col : this.childColumns) {
                // Compared by identity with Name.NIL, the value that refreshColumns and the resize
                // in ParentColumnsOperation put into empty slots.
                if (col.getColumn() == Name.NIL) {
                    result.error(UIText.DE("Bitte wählen Sie die Schlüsselspalten für die Child-Elemente!"));
                    break;
                }
            }
            for (ColumnContainer col : this.parentColumns) {
                if (col.getColumn() == Name.NIL) {
                    result.error(UIText.DE("Bitte wählen Sie die Schlüsselspalten für das Parent-Element!"));
                    break;
                }
            }

            if (getProjectNode().getLanguageLevel().compareTo(IDEVersion.V112) < 0)
                result.invalidVersion();
        }

        /**
         * When a referenced table is deleted, the matching table property is set to null through
         * an undoable action; both checks run, so a relationship that uses one table on both sides
         * clears both.
         */
        @Override
        public void nodeKilled(IDEContext ctx, IDENodeKillContext kill) {
            if (parentTable.pointsToNode(kill.getDashboardDataKey())) {
                ctx.getActionHandler().executeNowUndoAfterCurrentAction(ctx, new PropertyChangeAction(ctx, getJDBCTableRelationNode(), PARENT_TABLE, null));
            }
            if (childTable.pointsToNode(kill.getDashboardDataKey())) {
                ctx.getActionHandler().executeNowUndoAfterCurrentAction(ctx, new PropertyChangeAction(ctx, getJDBCTableRelationNode(), CHILD_TABLE, null));
            }
        }

        /**
         * When a referenced table is edited, its columns are rechecked and a change event is fired
         * for the table property with null as old value and the resolved table as new value; both
         * branches run when parent and child are the same table.
         */
        @Override
        public void nodeChanged(IDEContext ctx, @NotNull IDENode idenode, PropertyChangeEvent event) {
            NodeResolver resolver = ctx.getExternalAccessManager().getNodeResolver();
            if (Util.equals(idenode, relationship.getChildTable(resolver))) {
                relationship.refreshColumns(resolver, ctx, CHILD_COLUMNS);
                firePropertyChangeEvent(ctx, CHILD_TABLE, null, relationship.getChildTable(resolver));
            }
            if (Util.equals(idenode, relationship.getParentTable(resolver))) {
                relationship.refreshColumns(resolver, ctx, PARENT_COLUMNS);
                firePropertyChangeEvent(ctx, PARENT_TABLE, null, relationship.getParentTable(resolver));
            }
        }

        /**
         * When a referenced table's key changes, a NodeKeyUpdateAction updates the reference; the
         * lambda finds the reference field on the node it is given instead of capturing this
         * instance's field.
         */
        @Override
        public void nodeKeyChanged(IDEContext ctx, IDENodeKeyChangeContext changeCtx) {
            if (childTable.pointsToNode(changeCtx.getOldNodeKey())) {
                ctx.getActionHandler().executeNowUndoAfterCurrentAction(ctx, new NodeKeyUpdateAction(JDBCTableRelationNode.this, (r) -> ((JDBCTableRelationNode) r).relationship.childTable, changeCtx));
            }
            if (parentTable.pointsToNode(changeCtx.getOldNodeKey())) {
                ctx.getActionHandler().executeNowUndoAfterCurrentAction(ctx, new NodeKeyUpdateAction(JDBCTableRelationNode.this, (r) -> ((JDBCTableRelationNode) r).relationship.parentTable, changeCtx));
            }
        }

        /**
         * Limits the events of interest to table definition nodes.
         */
        @Override
        public NodeClassSet getSupportedNodeClasses() {
            return NodeClassSet.of(TableDefinitionNode.class);
        }

        /**
         * Called from doKill; releases both references through the current node resolver.
         */
        private void killReferences(IDEContext ctx) {
            this.parentTable.kill(ctx.getExternalAccessManager().getNodeResolver());
            this.childTable.kill(ctx.getExternalAccessManager().getNodeResolver());
        }
    }

    /**
     * One slot of a column list, holding a column Name, with NIL meaning no column selected. It
     * serves as a complex property value that is stored as a property map under the key column and
     * recreated from such a map.
     */
    public static class ColumnContainer implements ComplexProperty<ReadableDataMap<Text, Data>> {

        public static final String PROPERTY_COLUMN = "column";

        private Name column = Name.NIL;

        /**
         * Copies only the name, so the copy can be changed independently.
         */
        public static ColumnContainer copy(ColumnContainer orig) {
            return new ColumnContainer(orig.column);
        }

        public ColumnContainer(Name column) {
            this.column = column;
        }

        /**
         * Reads the column name from the unwrapped map; the import handler is not used.
         */
        public ColumnContainer(ImportHandler ctx, ReadableDataMap<Text, Data> properties) {
            this.column = (Name) PropertyMapDataUtil.unwrapPropertyMap(properties).get(PROPERTY_COLUMN);
        }

        public Name getColumn() {
            return column;
        }

        /**
         * Returns whether the value actually changed, which refreshColumns collects to decide
         * whether to queue an undo action; setting the current name again returns false.
         */
        public boolean setColumn(@Nullable Name column) {
            if (this.column.equals(column)) {
                return false;
            }
            this.column = column;
            return true;
        }

        /**
         * Nothing to release, since the container holds only a name and no node reference.
         */
        @Override
        public void kill(IDEContext ctx) {
        }

        @Override
        @NotNull
        public ObjectCreator<ReadableDataMap<Text, Data>> getObjectCreator() {
            return ColumnContainer::create;
        }

        /**
         * Produces the same map as toDataMap: a single entry mapping column to the name.
         */
        @Override
        public ReadableDataMap<Text, Data> getPersistentRepresentation() {
            Map properties = new HashMap<>();
            properties.put(PROPERTY_COLUMN, column);
            return PropertyMapDataUtil.wrapPropertyMap(properties);
        }

        protected ReadableDataMap<Text, Data> toDataMap() {
            Map properties = new HashMap<>();
            properties.put(PROPERTY_COLUMN, column);
            return PropertyMapDataUtil.wrapPropertyMap(properties);

        }

        /**
         * Recreates a container from its persistent form; a PartialImportHandler over the project
         * root is opened for the call and closed by try-with-resources when it returns.
         */
        private static ColumnContainer create(IDEContext ctx, IDENode idenode, ReadableDataMap<Text, Data> properties) {
            try (PartialImportHandler importHandler = new PartialImportHandler((ProjectNode) ctx.getIDEPanel().propRootNode().get(), ctx.getExternalAccessManager().getNodeResolver())) {
                return new ColumnContainer(importHandler, properties);
            }
        }
    }

    /**
     * Exposes the whole relationship object for reading; doSetValue changes nothing and returns
     * false.
     */
    private static class TableRelationshipOperation extends AbstractPropertyChangeOperation<JDBCTableRelationNode, JDBCTableRelationship> {

        @Override
        public String getPropertyName() {
            return TABLE_RELATIONSHIP;
        }

        @Override
        protected boolean doSetValue(IDEContext ctx, JDBCTableRelationNode node, JDBCTableRelationship oldValue, JDBCTableRelationship newValue) {
            return false;
        }

        @Override
        public JDBCTableRelationship getValue(IDEContext ctx, JDBCTableRelationNode node) {
            return node.getTableRelationship();
        }
    }

    private static class ParentTableOperation extends AbstractPropertyChangeOperation<JDBCTableRelationNode, TableDefinitionNode> {

        @Override
        public String getPropertyName() {
            return PARENT_TABLE;
        }

        @Override
        protected boolean doSetValue(IDEContext ctx, JDBCTableRelationNode node, TableDefinitionNode oldValue, TableDefinitionNode newValue) {
            node.getTableRelationship().setParentTable(ctx.getExternalAccessManager().getNodeResolver(), newValue, ctx);
            return oldValue == null || !oldValue.equals(newValue);
        }

        @Override
        public TableDefinitionNode getValue(IDEContext ctx, JDBCTableRelationNode node) {
            return node.getTableRelationship().getParentTable(ctx.getExternalAccessManager().getNodeResolver());
        }
    }

    private static class ChildTableOperation extends AbstractPropertyChangeOperation<JDBCTableRelationNode, TableDefinitionNode> {

        @Override
        public String getPropertyName() {
            return CHILD_TABLE;
        }

        @Override
        protected boolean doSetValue(IDEContext ctx, JDBCTableRelationNode node, TableDefinitionNode oldValue, TableDefinitionNode newValue) {
            node.getTableRelationship().setChildTable(ctx.getExternalAccessManager().getNodeResolver(), newValue, ctx);
            return oldValue == null || !oldValue.equals(newValue);
        }

        @Override
        public TableDefinitionNode getValue(IDEContext ctx, JDBCTableRelationNode node) {
            return node.getTableRelationship().getChildTable(ctx.getExternalAccessManager().getNodeResolver());
        }
    }

    private static class ParentColumnsOperation extends AbstractListPropertyChangeOperation<JDBCTableRelationNode, ColumnContainer> {

        @Override
        protected List<ColumnContainer> getList(IDEContext ctx, JDBCTableRelationNode node) {
            return node.getTableRelationship().getParentColumns();
        }

        @Override
        protected void setList(IDEContext ctx, JDBCTableRelationNode node, List<ColumnContainer> list) {
            super.setList(ctx, node, list);

            List<ColumnContainer> childCols = new ArrayList<>(node.getTableRelationship().getChildColumns());
            boolean changed = false;
            if (list.size() > childCols.size()) {
                // diff keeps the original child size, so the loop runs list.size() minus that many
                // times even though childCols grows while it runs.
                int diff = childCols.size();
                for (int i = 0; i < list.size() - diff; i++) {
                    childCols.add(new ColumnContainer(Name.NIL));
                }
                changed = true;
            } else if (list.size() < childCols.size()) {
                // Captured before removing, so the removal count stays fixed while childCols
                // shrinks.
                int diff = childCols.size();
                for (int i = 0; i < diff - list.size(); i++) {
                    childCols.remove(childCols.size() - 1);
                }
                changed = true;
            }
            if (changed) {
                ctx.getActionHandler().executeNowUndoAfterCurrentAction(ctx, new PropertyChangeAction(ctx, node, CHILD_COLUMNS, childCols));
            }
        }

        @Override
        public String getPropertyName() {
            return PARENT_COLUMNS;
        }
    }

    private static class ChildColumnsOperation extends AbstractListPropertyChangeOperation<JDBCTableRelationNode, ColumnContainer> {

        @Override
        protected List<ColumnContainer> getList(IDEContext ctx, JDBCTableRelationNode node) {
            return node.getTableRelationship().getChildColumns();
        }

        @Override
        protected void setList(IDEContext ctx, JDBCTableRelationNode node, List<ColumnContainer> list) {
            if (node.getTableRelationship().getParentColumns().size() == list.size()) {
                super.setList(ctx, node, list);
            }
        }

        @Override
        public String getPropertyName() {
            return CHILD_COLUMNS;
        }
    }
}
