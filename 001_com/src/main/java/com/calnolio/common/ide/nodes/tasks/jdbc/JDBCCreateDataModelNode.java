/*
 * Builds an IDE task node that creates, in a database, the tables and foreign keys of a JDBC data
 * model. The node is given a JDBC connection, a data model and a delete-if-exists flag, and writes
 * them to a property map. The flag is changed through a registered property change operation. When
 * the task runs, it resolves the connection and the model, walks the model tree into table and
 * relation lists, and then does three steps in a fixed order. If the flag is set, it first removes
 * foreign keys between model tables. It then creates the tables, dropping or skipping any that
 * exist. Last, it adds the relations that are not yet present.
 */
package com.calnolio.common.ide.nodes.tasks.jdbc;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.connections.ConnectionNode;
import com.calnolio.common.ide.nodes.connections.InvalidConnectionConfigException;
import com.calnolio.common.ide.nodes.connections.JDBCConnectionNode;
import com.calnolio.common.ide.nodes.datamodel.DataModelContainer;
import com.calnolio.common.ide.nodes.datamodel.DataModelHolder;
import com.calnolio.common.ide.nodes.datamodel.jdbc.JDBCDataModelContainer;
import com.calnolio.common.ide.nodes.datamodel.jdbc.JDBCDataModelNode;
import com.calnolio.common.ide.nodes.datamodel.jdbc.JDBCTableRelationNode;
import com.calnolio.common.ide.nodes.datastructure.TableDefinitionNode;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.tasks.AbstractConnectionTaskNode;
import com.calnolio.common.ide.nodes.tasks.Task;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.tasks.BasicRowBuilderTaskConfigurationTab;
import com.calnolio.common.ide.sections.tasks.advancedconfiguration.AdvancedTaskConfigurationTab;
import com.calnolio.common.ide.sections.tasks.connection.ConnectionReferenceRowBuilder;
import com.calnolio.common.ide.sections.tasks.connection.DataModelReferenceRowBuilder;
import com.calnolio.common.ide.sections.tasks.connection.DeleteIfExistsRowBuilder;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.connections.jdbc.JDBCConnection;
import com.calnolio.lisa.connections.jdbc.JDBCConstants;
import com.calnolio.lisa.connections.jdbc.JDBCResultSet;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.datawrapper.data.MutableInputDataRow;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.connection.JDBCConnectionConfig;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.text.Text;
import ln.base_util.Util;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionAbortedException;
import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.NotNull;

/**
 * Node containing:
 * - JDBCConnectionNode
 * - JDBCDataModelNode
 */
public class JDBCCreateDataModelNode
    extends AbstractConnectionTaskNode<JDBCConnectionNode>
    implements DataModelHolder<JDBCDataModelNode>
{
    /**
     * Key for the delete-if-exists flag in the property map. It is also the property name that
     * DeleteIfExistsOperation reports to the edit controller.
     */
    public static final String PROPERTY_JDBC_DELETE_IF_EXIST = "propJDBCDeleteIfExistsKey";

    /**
     * Rows of the basic configuration tab: a connection reference limited to the
     * JDBCConnectionConfig type and JDBCConnectionNode class, the data model reference and the
     * delete-if-exists row. Every node returns this one fixed-size list, so callers must not
     * change it.
     */
    private static final List<RowBuilder> ROW_BUILDERS = Arrays.asList(
        new ConnectionReferenceRowBuilder((DataType) JDBCConnectionConfig.TYPE, true, JDBCConnectionNode.class),
        DataModelReferenceRowBuilder.ROW_BUILDER,
        DeleteIfExistsRowBuilder.ROW_BUILDER
    );

    /**
     * Holds the reference to the data model that this node owns. It is created with this node as
     * owner, and validation, persistence and supported node classes are delegated to it.
     */
    private final JDBCDataModelContainer dataModelContainer;
    /**
     * Not final, because DeleteIfExistsOperation replaces it. The running task reads it when it
     * executes, not when the task is created.
     */
    private Bool deleteIfExists;

    public JDBCCreateDataModelNode(IDEContext context, NewNodeConfigurationContainer configuration)
    {
        super(context, configuration);

        this.dataModelContainer = new JDBCDataModelContainer(this);
        // New nodes start with delete-if-exists off, so existing tables are skipped rather than
        // dropped.
        this.deleteIfExists = Bool.FALSE;
    }

    /**
     * Import path, the reverse of fillInFurtherAdditionalProperties. The map must hold a Bool
     * under PROPERTY_JDBC_DELETE_IF_EXIST; any other Data type fails the cast with a
     * ClassCastException.
     */
    public JDBCCreateDataModelNode(ImportHandler importHandler, Map<String, Data> propertyMap)
    {
        super(importHandler, propertyMap);

        deleteIfExists = (Bool) propertyMap.get(PROPERTY_JDBC_DELETE_IF_EXIST);
        dataModelContainer = new JDBCDataModelContainer(this, importHandler, propertyMap);
    }

    /**
     * Registers the base properties first, then the delete-if-exists operation and the three tabs
     * for this node's meta info ID. It must run before the edit controller can show or change this
     * node type.
     */
    public static void initEditControllerProperties()
    {
        AbstractConnectionTaskNode.initEditControllerProperties();

        IDENodeEditController.registerPropertyChangeOperation(
            new DeleteIfExistsOperation()
        );
        IDENodeEditController.registerTabMetaInfos(
            IDENodeMetaInfo.NODE_ID_JDBC_CREATE_DATAMODEL_NODE,
            BasicRowBuilderTaskConfigurationTab.TAB_META_INFO,
            AdvancedTaskConfigurationTab.TAB_META_INFO,
            IDEDescriptionTab.TAB_META_INFO
        );
    }

    @Override
    public NodeClassSet getSupportedNodeClasses()
    {
        // Merges the classes accepted by the base connection task with those the data model
        // container accepts, so that both kinds of child node can be attached.
        return NodeClassSet.of(super.getSupportedNodeClasses(), dataModelContainer.getSupportedNodeClasses());
    }

    @NotNull
    @Override
    public Task createTask(IDEExecutionContext context, ProcessLogger processLogger, ClassLoader appClassLoader)
    {
        // Each call returns a new task described by this node's toString. The task is an inner
        // class, so it uses the node's current connection, model and flag at run time.
        return new CreateDataModelTask(processLogger, toString());
    }

    @Override
    public NodeID getNodeMetaInfoID()
    {
        return IDENodeMetaInfo.NODE_ID_JDBC_CREATE_DATAMODEL_NODE;
    }

    @Override
    public @NotNull List<RowBuilder> getRowBuilderList()
    {
        return ROW_BUILDERS;
    }

    @Override
    public DataModelContainer<JDBCDataModelNode> getDataModelContainer()
    {
        return dataModelContainer;
    }

    @Override
    public JDBCDataModelNode getDataModelNode(NodeResolver nodeResolver)
    {
        // Goes through getDataModelContainer() rather than the field, so it follows any override
        // of that getter.
        return getDataModelContainer().getDataModelNode(nodeResolver);
    }

    @Override
    protected void fillInFurtherAdditionalProperties(Map<String, Data> propertyMap)
    {
        // Writes the base properties first, then the flag and the container's entries, under the
        // keys the import constructor reads back.
        super.fillInFurtherAdditionalProperties(propertyMap);

        propertyMap.put(PROPERTY_JDBC_DELETE_IF_EXIST, deleteIfExists);
        dataModelContainer.fillPropertyMap(propertyMap);
    }

    @Override
    protected void doFurtherValidation(ValidationResult result, IDEExternalAccessManager accessManager)
    {
        // Adds the data model container's findings to the result after the base connection checks.
        super.doFurtherValidation(result, accessManager);
        dataModelContainer.validate(result, accessManager);
    }

    protected Bool isDeleteIfExists()
    {
        return deleteIfExists;
    }

    /**
     * Returns false when the new value equals the current one, so the caller can tell that nothing
     * changed. It calls equals on the current value, so that value must not be null.
     */
    private boolean setDeleteIfExists(Bool deleteIfExists)
    {
        if (this.deleteIfExists.equals(deleteIfExists)) {
            return false;
        }

        this.deleteIfExists = deleteIfExists;
        return true;
    }

    /**
     * Binds PROPERTY_JDBC_DELETE_IF_EXIST to isDeleteIfExists and setDeleteIfExists, so the edit
     * controller can read and set the flag through its generic property mechanism.
     */
    private static class DeleteIfExistsOperation extends AbstractPropertyChangeOperation<JDBCCreateDataModelNode, Bool>
    {
        @Override
        protected boolean doSetValue(IDEContext context, JDBCCreateDataModelNode objectToChange, Bool oldValue, Bool newValue)
        {
            return objectToChange.setDeleteIfExists(newValue);
        }

        @Override
        public String getPropertyName()
        {
            return PROPERTY_JDBC_DELETE_IF_EXIST;
        }

        @Override
        public Bool getValue(IDEContext context, JDBCCreateDataModelNode objectToInspect)
        {
            return objectToInspect.isDeleteIfExists();
        }
    }

    /**
     * A non-static inner class, so it uses the enclosing node's flag, connection node and data
     * model node directly.
     */
    private class CreateDataModelTask
        extends Task
    {
        protected CreateDataModelTask(ProcessLogger logger, String description)
        {
            super(logger, description);
        }

        @Override
        protected void doExecute(IDEExecutionContext context) throws ScriptExecutionException
        {
            try {
                NodeResolver resolver = context.getExternalAccessManager().getNodeResolver();
                ConnectionNode connectionNode = getConnectionNode(resolver);
                JDBCDataModelNode dataModelNode = getDataModelNode(resolver);
                DashboardDataKey connUUIDKey = connectionNode.createConnectionElementKey();
                // A NIL node UUID in the connection key means no usable connection element can be
                // looked up, so the task stops and asks the user to check the connection
                // information.
                if (connUUIDKey.getNodeUUID().isNIL()) {
                    throw new ScriptExecutionException(UIText.DE("Bitte pr\u00fcfen Sie die Verbindungsinformation!"));
                }
                // The database config is read from the data provider under the connection's
                // element key. Its catalog and schema names scope every exported-key metadata
                // query below.
                JDBCDatabaseConfig dbConfig = (JDBCDatabaseConfig) DataUtil.getJavaObject(
                    context.getDataProvider().getValue(connUUIDKey));

                // Opens the connection through the execution context and logs this as its own
                // process step.
                JDBCConnection connection = (JDBCConnection) context.openConnection(
                    logProcess(UIText.DE("Verbindung \u00f6ffnen")),
                    connectionNode
                );

                Iterator<IDENode> treeIterator = IDENode.getTreeIterator(dataModelNode);
                List<TableDefinitionNode> tables = new ArrayList<>();
                List<JDBCTableRelationNode> relations = new ArrayList<>();
                // Tables are kept in the order the tree iterator yields them, and createTables
                // handles them in that order.
                collectTableNodes(treeIterator, tables, relations);

                // Must come before createTables: constraints between model tables are dropped
                // first, so dropping a referenced table is not blocked by them.
                removeForeignKeys(dbConfig, connection, tables);

                createTables(connection, tables, context.getExternalAccessManager().getNodeResolver());
                // Runs last, because the constraints need both parent and child tables to exist.
                createForeignKeys(context, dbConfig, connection, relations);
            }
            catch (SQLException | IOException | InvalidConnectionConfigException e) {
                // Checked SQL, I/O and configuration errors all become a ScriptExecutionException.
                throw new ScriptExecutionException(e);
            }
            catch (UserAbortedException e) {
                // A user abort is reported as an abort, not as a failure.
                throw new ScriptExecutionAbortedException(e);
            }
        }

        /**
         * Uses up the iterator. Each node that is neither a TableDefinitionNode nor a
         * JDBCTableRelationNode is ignored.
         */
        private void collectTableNodes(
            Iterator<IDENode> iterator, List<TableDefinitionNode> outTables, List<JDBCTableRelationNode> outRelations)
        {
            while (iterator.hasNext()) {
                IDENode node = iterator.next();

                if (node instanceof TableDefinitionNode) {
                    outTables.add((TableDefinitionNode) node);
                }
                else if (node instanceof JDBCTableRelationNode) {
                    outRelations.add((JDBCTableRelationNode) node);
                }
            }
        }

        /**
         * Does nothing unless delete-if-exists is set. For each model table it lists the exported
         * keys, meaning foreign keys in other tables that reference it, then drops each such key
         * whose owning table also belongs to the model. Example: tables A and B, with B holding
         * fk_b_a to A. A's exported keys give (fk_b_a, B); B is in tableSet, so fk_b_a is dropped.
         * A key (fk_c_a, C) from a table C outside the model is left alone.
         */
        private void removeForeignKeys(JDBCDatabaseConfig dbConfig, JDBCConnection connection,
            List<TableDefinitionNode> tables)
            throws SQLException, UserAbortedException
        {
            if (deleteIfExists.isTrue()) {
                Set<String> tableSet = new HashSet<>();
                Set<ForeignKeyInfo> keys = new HashSet<>();
                for (TableDefinitionNode tableNode : tables) {
                    // Table names come from toString, the same string used for the metadata lookup
                    // and later for tableExists and createTable.
                    tableSet.add(tableNode.toString());

                    JDBCResultSet resultSet = connection.getExportedKeysAsResultSet(dbConfig.getCatalogName(),
                        dbConfig.getSchemaName(), tableNode.toString());
                    MutableInputDataRow dataRow = new MutableInputDataRow(JDBCConstants.META_DATA_EXPORTED_KEYS);
                    while (resultSet.next()) {
                        resultSet.fillDataRow(dataRow);

                        String fkName = dataRow.getString("FK_NAME");
                        String fkTable = dataRow.getString("FKTABLE_NAME");
                        // A set removes duplicates, so a key reported more than once is dropped
                        // only once.
                        keys.add(new ForeignKeyInfo(fkName, fkTable));
                    }
                }

                for (ForeignKeyInfo key : keys) {
                    try {
                        // FKTABLE_NAME is the referencing table, so only keys owned by model
                        // tables are dropped.
                        if (tableSet.contains(key.getTableName())) {
                            logInfo(UIText.textDE("Entferne Fremdschl\u00fcssel '%1'...")
                                .param("%1", Text.safeValueOf(key.getName())).build());
                            // Both the table and constraint names are quoted before being passed
                            // to removeForeignKey.
                            connection.removeForeignKey(this, JDBCConstants.quoteIdentifier(key.getTableName()),
                                JDBCConstants.quoteIdentifier(key.getName()));
                        }
                    }
                    catch (SQLException e) {
                        // wrapSqlException returns the same exception, so it is rethrown
                        // unchanged.
                        throw wrapSqlException(e);
                    }
                }
            }
        }

        /**
         * For each table: if it exists and the flag is set, it is dropped and created again. If it
         * exists and the flag is not set, it is skipped with an info message and gets no new
         * indices. Otherwise it is created with columns resolved through nodeResolver, and then
         * its indices are added.
         */
        private void createTables(JDBCConnection connection, List<TableDefinitionNode> tables, NodeResolver nodeResolver)
            throws SQLException, UserAbortedException
        {
            for (TableDefinitionNode tableNode : tables) {
                String tableName = tableNode.toString();

                try {
                    if (connection.tableExists(tableName)) {
                        if (deleteIfExists.isTrue()) {
                            logInfo(UIText.textDE("L\u00f6sche Tabelle '%1'...")
                                .param("%1", Text.safeValueOf(tableName)).build());

                            connection.dropTable(this, tableName);
                        }
                        else {
                            logInfo(UIText.textDE("Die Tabelle '%1' ist bereits vorhanden. Der Datensatz wird \u00fcbersprungen!")
                                .param("%1", Text.safeValueOf(tableName)).build());
                            continue;
                        }
                    }
                }
                catch (SQLException e) {
                    throw wrapSqlException(e);
                }

                logInfo(UIText.textDE("Erstelle Tabelle '%1'...").param("%1", Text.safeValueOf(tableName)).build());
                // The columns are resolved through the node resolver when the table is created, so
                // the current definitions of referenced nodes are used.
                connection.createTable(this, tableName, tableNode.getDataColumns(nodeResolver));
                // Indices are created right after their table, under the same table name.
                tableNode.createTableIndices(this, connection, tableName);
            }
        }

        /**
         * For each relation, it lists the exported keys of the parent table and skips the relation
         * if any FK_NAME matches the relation's toString. Example: relation FK_ORDER_CUSTOMER with
         * parent CUSTOMER; if CUSTOMER's exported keys include FK_ORDER_CUSTOMER, no ALTER TABLE
         * is run. Relation names must therefore match the constraint names the database reports.
         */
        private void createForeignKeys(
            IDEExecutionContext context,
            JDBCDatabaseConfig dbConfig,
            JDBCConnection connection,
            List<JDBCTableRelationNode> relations)
            throws SQLException, UserAbortedException
        {
            NodeResolver resolver = context.getExternalAccessManager().getNodeResolver();

            for (JDBCTableRelationNode relationNode : relations) {
                JDBCTableRelationNode.JDBCTableRelationship relationship =
                    relationNode.getTableRelationship();

                // check if table relationship already exists
                JDBCResultSet resultSet = connection.getExportedKeysAsResultSet(dbConfig.getCatalogName(),
                    dbConfig.getSchemaName(), relationship.getParentTable(resolver).toString());
                MutableInputDataRow dataRow = new MutableInputDataRow(JDBCConstants.META_DATA_EXPORTED_KEYS);
                boolean isForeignKeyExists = false;
                while (resultSet.next()) {
                    resultSet.fillDataRow(dataRow);
                    String fkName = dataRow.getString("FK_NAME");
                    if (Util.equals(fkName, relationNode.toString())) {
                        logInfo(UIText.textDE("Der Fremdschl\u00fcssel '%1' ist bereits vorhanden. Der Datensatz wird \u00fcbersprungen!")
                            .param("%1", Text.safeValueOf(relationNode.toString())).build());
                        isForeignKeyExists = true;
                        // Stops scanning once a match is found, since one match is enough to skip
                        // the relation.
                        break;
                    }
                }

                try {
                    if (!isForeignKeyExists) {
                        logInfo(UIText.textDE("Erstelle Fremdschl\u00fcsselbeziehung '%1'...")
                            .param("%1", Text.safeValueOf(relationNode.toString())).build());
                        // The relationship builds the ALTER TABLE constraint statement from the
                        // execution context and database config. It runs only when no constraint
                        // of that name was found.
                        connection.executeStatement(this,
                            relationship.createAlterTableConstraintStatement(context, dbConfig));
                    }
                }
                catch (SQLException e) {
                    throw wrapSqlException(e);
                }
            }
        }

        /**
         * Returns the exception it is given. Callers write throw wrapSqlException(e), so the
         * compiler sees that those paths end.
         */
        private SQLException wrapSqlException(SQLException e)
        {
            return e;
        }

        /**
         * Pairs a constraint name with the name of the table that owns it. It is used as a set
         * element in removeForeignKeys.
         */
        private class ForeignKeyInfo
        {
            private final String name;
            private final String tableName;

            private ForeignKeyInfo(String name, String tableName)
            {
                this.name = name;
                this.tableName = tableName;
            }

            public String getName()
            {
                return name;
            }

            public String getTableName()
            {
                return tableName;
            }

            @Override
            public boolean equals(Object o)
            {
                if (this == o) {
                    return true;
                }
                if (o == null || getClass() != o.getClass()) {
                    return false;
                }

                ForeignKeyInfo that = (ForeignKeyInfo) o;

                // Equality compares both fields and matches hashCode, so two entries are
                // duplicates only if both name and owning table are the same.
                return name.equals(that.name) && tableName.equals(that.tableName);
            }

            @Override
            public int hashCode()
            {
                // Combines the two field hashes with the usual multiplier of 31, consistent with
                // equals.
                int result = name.hashCode();
                result = 31 * result + tableName.hashCode();
                return result;
            }
        }
    }
}
