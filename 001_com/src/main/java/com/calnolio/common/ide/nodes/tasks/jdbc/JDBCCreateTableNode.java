/*
 * Configures and runs a task that creates a database table over a JDBC connection. It can drop an
 * existing table of the same name first, and it can take its columns and indices from a referenced
 * table-definition node. The node's state is the column metadata, the table name, two flags and
 * the definition reference. Editor changes reach that state through the property-change operation
 * classes registered in initEditControllerProperties, which call the private setters. At run time
 * the task from createTask resolves placeholders, drops the table if asked, creates the columns
 * and then the indices, while the kill, key-change and change callbacks keep columns and reference
 * in step with other nodes.
 */
package com.calnolio.common.ide.nodes.tasks.jdbc;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.action.CompoundAction;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.action.list.complex.ChangeComplexListRowAction;
import com.calnolio.common.ide.data.ColumnConfiguration;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.AbstractNodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.connections.InvalidConnectionConfigException;
import com.calnolio.common.ide.nodes.connections.JDBCConnectionNode;
import com.calnolio.common.ide.nodes.datastructure.TableDefinitionNode;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.tasks.AbstractPlaceHolderSupportingConnectionTaskNode;
import com.calnolio.common.ide.nodes.tasks.Task;
import com.calnolio.common.ide.nodes.tasks.parameter.TaskParameterUsage;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.sections.DefaultRowBuilderTab;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.placeholder.PlaceholderConfigurationTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.tasks.advancedconfiguration.AdvancedTaskConfigurationTab;
import com.calnolio.common.ide.sections.tasks.connection.ConnectionReferenceRowBuilder;
import com.calnolio.common.ide.sections.tasks.connection.TableDefinitionRowBuilder;
import com.calnolio.common.ide.sections.tasks.connection.TableNameFieldRowBuilder;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.connections.jdbc.JDBCConnection;
import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.InvalidDataException;
import ln.base_data.JDBCCapableDataType;
import ln.base_data.JDBCTypeFactory;
import ln.base_data.connection.JDBCConnectionConfig;
import ln.base_data.i18n.UIText;
import ln.base_data.jdbc.impl.VendorIndependentJDBCTypeFactory;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Text;
import ln.base_util.StringUtil;
import ln.base_util.Util;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionAbortedException;
import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.NotNull;

/**
 * The type parameter ties the inherited connection handling to JDBCConnectionNode, so
 * getConnectionNode yields that node type without a cast.
 */
public class JDBCCreateTableNode extends AbstractPlaceHolderSupportingConnectionTaskNode<JDBCConnectionNode> {
    /**
     * Each key serves twice: as the file property name read by the import constructor and written
     * by fillInFurtherAdditionalProperties, and as the property name a registered change operation
     * answers to.
     */
    public static final String PROPERTY_TABLE_NAME = "propTableNameKey";
    public static final String PROPERTY_DELETE_IF_EXISTS = "propDeleteIfExistsKey";
    public static final String PROPERTY_USE_GLOBAL_FORMAT = "propUseGlobalFormatKey";
    public static final String PROPERTY_GLOBAL_COLUMN_FORMAT = "propGlobalColumnFormatKey";
    public static final String PROPERTY_COLUMN_CONFIGURATION = "propColumnConfigurationKey";
    /**
     * Names the same column metadata seen as a list of rows; setColumnMetaData fires an event
     * under this key as well as under PROPERTY_COLUMN_CONFIGURATION, and the row actions in the
     * callbacks address this key.
     */
    public static final String PROPERTY_COLUMN_CONFIGURATION_AS_LIST = "propColumnConfigurationAsListKey";

    /**
     * Built once per class and merged into the inherited set by getSupportedNodeClasses.
     */
    private static final NodeClassSet dependentNodeClasses;
    static {
        // Combines the node classes that column metadata depends on with TableDefinitionNode, the
        // type the global format reference points to.
        dependentNodeClasses = NodeClassSet.of(ColumnMetaData.DEPENDENT_NODE_CLASSES, TableDefinitionNode.class);
    }

    /**
     * One shared, fixed-size list is returned by getRowBuilderList for every instance, so callers
     * cannot add or remove builders.
     */
    private static final List<RowBuilder> rowBuilders = Arrays.asList(
            new ConnectionReferenceRowBuilder(JDBCConnectionConfig.TYPE, true, JDBCConnectionNode.class),
            TableNameFieldRowBuilder.ROW_BUILDER,
            TableDefinitionRowBuilder.ROW_BUILDER
    );

    /**
     * Not final because setColumnMetaData swaps in a new object instead of mutating this one.
     */
    private ColumnMetaData columnMetaData;
    /**
     * Points at the table-definition node used as global format; the killed-node and
     * useGlobalFormat paths reset it to null by property key.
     */
    private final NodeReference<TableDefinitionNode> globalFormatReference = new NodeReference<>(this);
    private Text tableName;
    private Bool deleteIfExists;
    private Bool useGlobalFormat;

    /**
     * A new node starts with no columns, a NIL table name and both flags off.
     */
    public JDBCCreateTableNode(IDEContext context, NewNodeConfigurationContainer newNodeConfigurationContainer) {
        super(context, newNodeConfigurationContainer);
        columnMetaData = new ColumnMetaData();
        tableName = Text.NIL;
        deleteIfExists = Bool.FALSE;
        useGlobalFormat = Bool.FALSE;
    }

    /**
     * Restores state from saved properties using the same keys fillInFurtherAdditionalProperties
     * writes; a key absent from the map leaves the matching field null, since Map.get returns
     * null.
     */
    public JDBCCreateTableNode(ImportHandler importer, Map<String, Data> fileProperties) {
        super(importer, fileProperties);
        columnMetaData = new ColumnMetaData(importer, this, PROPERTY_COLUMN_CONFIGURATION, fileProperties);
        globalFormatReference.initByUUID(importer, fileProperties, PROPERTY_GLOBAL_COLUMN_FORMAT, this);
        tableName = (Text) fileProperties.get(PROPERTY_TABLE_NAME);
        deleteIfExists = (Bool) fileProperties.get(PROPERTY_DELETE_IF_EXISTS);
        useGlobalFormat = (Bool) fileProperties.get(PROPERTY_USE_GLOBAL_FORMAT);
    }

    /**
     * Must run before nodes of this type are edited; the superclass registration comes first so
     * the inherited operations are in place too.
     */
    public static void initEditControllerProperties() {
        AbstractPlaceHolderSupportingConnectionTaskNode.initEditControllerProperties();

        // Each operation maps one property key to the node's getter and setter; without an entry
        // here, changes under that key have no handler.
        IDENodeEditController.registerPropertyChangeOperation(
                new TableNameOperation(),
                new GlobalColumnFormatOperation(),
                new UseGlobalFormatOperation(),
                new DeleteIfExistsOperation(),
                new ColumnConfigurationOperation(),
                new ColumnConfigurationListOperation()
        );
        IDENodeEditController.registerTabMetaInfos(
                IDENodeMetaInfo.NODE_ID_JDBC_CREATE_TABLE_NODE,
                DefaultRowBuilderTab.TAB_META_INFO,
                AdvancedTaskConfigurationTab.TAB_META_INFO,
                PlaceholderConfigurationTab.TAB_META_INFO,
                IDEDescriptionTab.TAB_META_INFO
        );
    }

    @NotNull
    @Override
    public Task createTask(final IDEExecutionContext executionContext, ProcessLogger logger, ClassLoader classLoader) {
        // The anonymous task reads the node's fields inside doExecute, so it uses the values
        // current when it runs, not those at the time createTask was called.
        return new Task(logger, this.toString()) {
            @Override
            public void doExecute(IDEExecutionContext context) throws ScriptExecutionException {
                final NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();

                // Placeholders are replaced once, before any database call, and the resulting name
                // is used for the existence check, the drop, the create and the indices.
                String preparedTableName = getPlaceholderSupport().replace(tableName.stringValue(), JDBCCreateTableNode.this, context);

                try {
                    JDBCConnectionNode connectionNode = getConnectionNode(nodeResolver);
                    // The connection is opened through the execution context for this task and
                    // cast to the JDBC connection type.
                    JDBCConnection connection = (JDBCConnection) context.openConnection(this, connectionNode);
                    if (deleteIfExists.isTrue()) {
                        // Before dropping anything, the connection node must yield a key whose
                        // node UUID is not NIL; otherwise the task fails with a script error.
                        DashboardDataKey connectionNodeKey = connectionNode.createConnectionElementKey();
                        if (connectionNodeKey.getNodeUUID().isNIL()) {
                            throw new ScriptExecutionException(UIText.DE("Bitte pr\u00fcfen Sie die Verbindungsinformation!"));
                        }
                        // Dropping only when the table exists keeps the drop from failing on a
                        // first run, and clears the name so the create below can succeed.
                        if (connection.tableExists(preparedTableName)) {
                            connection.dropTable(this, preparedTableName);
                        }
                    }

                    // Columns always come from the local column metadata, also with the global
                    // format on, because selecting a definition and later changes to it copy its
                    // columns into that metadata.
                    List<DataColumn> dataColumns = new ArrayList<>();
                    for (ColumnConfiguration columnConfiguration : columnMetaData.toColumnList()) {
                        // Each configuration builds its DataColumn with the resolver, which lets
                        // types defined by other nodes be looked up.
                        dataColumns.add(columnConfiguration.createDataColumn(nodeResolver));
                    }
                    connection.createTable(this, preparedTableName, dataColumns);

                    // Indices are created only after the table exists, and only from the
                    // definition node when the global format is on.
                    if (useGlobalFormat.isTrue()) {
                        TableDefinitionNode tableDefinitionNode = globalFormatReference.getNode(nodeResolver);

                        assert tableDefinitionNode != null;
                        tableDefinitionNode.createTableIndices(this, connection, preparedTableName);
                    }
                } catch (IOException | SQLException | InvalidConnectionConfigException e) {
                    throw new ScriptExecutionException(e);
                } catch (UserAbortedException e) {
                    throw new ScriptExecutionAbortedException(e);
                }
            }
        };
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_JDBC_CREATE_TABLE_NODE;
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        // Adds this node's dependent classes to those the superclass supports.
        return NodeClassSet.of(super.getSupportedNodeClasses(), dependentNodeClasses);
    }

    @NotNull
    @Override
    public List<RowBuilder> getRowBuilderList() {
        return rowBuilders;
    }

    /**
     * When another node is removed, each column configuration gets a chance to drop its own
     * reference to it, collected as row actions that run only if at least one row changes.
     */
    @Override
    public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
        super.nodeKilled(context, killContext);

        ChangeComplexListRowAction.modifyComplexList(this, PROPERTY_COLUMN_CONFIGURATION_AS_LIST, columnMetaData.getColumnList(),
                columnConfiguration -> columnConfiguration.nodeKilled(killContext)
        ).executeIfNotEmpty(context);

        // If the killed node is the selected definition, the reference is set to null within the
        // current action so a single undo restores it.
        if (this.globalFormatReference.pointsToNode(killContext.getDashboardDataKey())) {
            PropertyChangeAction.executeWithCurrentAction(context, this, PROPERTY_GLOBAL_COLUMN_FORMAT, null);
        }
    }

    /**
     * Mirrors nodeKilled for a renamed node: rows react through row actions, and a reference to
     * the old key is updated by a NodeKeyUpdateAction that runs now and undoes after the current
     * action.
     */
    @Override
    public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
        super.nodeKeyChanged(context, keyChangeContext);

        ChangeComplexListRowAction.modifyComplexList(this, PROPERTY_COLUMN_CONFIGURATION_AS_LIST, columnMetaData.getColumnList(),
                columnConfigurationListEntry -> columnConfigurationListEntry.nodeKeyChanged(keyChangeContext)
        ).executeIfNotEmpty(context);

        if (this.globalFormatReference.pointsToNode(keyChangeContext.getOldNodeKey())) {
            context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                    new NodeKeyUpdateAction(this, PROPERTY_GLOBAL_COLUMN_FORMAT, keyChangeContext));
        }
    }

    /**
     * Reacts to edits in other nodes in two stages: a re-copy of the columns when the referenced
     * definition changes its columns, then per-row updates for every column configuration the
     * change affects.
     */
    @Override
    public void nodeChanged(IDEContext context, @NotNull IDENode changedNode, PropertyChangeEvent propertyChangeEvent) {
        super.nodeChanged(context, changedNode, propertyChangeEvent);

        //update copied column config of global format node
        if (Arrays.asList("dataColumns", "propertyEntryList")
                .contains(propertyChangeEvent.getPropertyName())) {
            // A deep copy is stored so later local edits never alter the definition node's own
            // metadata; the copy goes through the normal property operation and is undoable.
            if ((changedNode instanceof TableDefinitionNode) && globalFormatReference.pointsToNode(changedNode)) {
                context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                        new PropertyChangeAction(context, this, PROPERTY_COLUMN_CONFIGURATION,
                                ((TableDefinitionNode) changedNode).getColumnMetaData()
                                        .createDeepCopy(this, context.getExternalAccessManager().getNodeResolver()))
                );
            }
        }

        //update affected data columns of column configurations (data type may have changed, for instance)
        CompoundAction modifyColumnConfigurationsAction = new CompoundAction();
        // Modifiers are gathered first and applied afterwards as one compound action, so the list
        // is not changed while it is being iterated and the whole update undoes in one step.
        for (ColumnConfiguration columnConfiguration : this.columnMetaData.getColumnList()) {
            ComplexProperty.ObjectModifier objectModifier = columnConfiguration.nodeChanged(changedNode, propertyChangeEvent);
            // Rows whose modifier is a no-op are skipped, so an unrelated change produces no
            // action.
            if (!objectModifier.isNoOp()) {
                modifyColumnConfigurationsAction.addAction(
                        new ChangeComplexListRowAction<>(this, PROPERTY_COLUMN_CONFIGURATION_AS_LIST, columnConfiguration,
                                objectModifier));
            }
        }
        // An empty compound is not executed, so changes that affect no column leave no undo entry.
        if (!modifyColumnConfigurationsAction.isEmpty()) {
            context.getActionHandler().executeNowUndoAfterCurrentAction(context, modifyColumnConfigurationsAction);
        }
    }

    @NotNull
    @Override
    public TaskParameterUsage getTaskParameterUsage(@NotNull NodeResolver nodeResolver) {
        // Reports input usage for any resolver, matching the placeholder validation against the
        // input parameter list below.
        return TaskParameterUsage.INPUT;
    }

    @Override
    protected void fillInFurtherAdditionalProperties(Map<String, Data> dataMap) {
        // Writes every field under the keys the import constructor reads, so a save followed by an
        // import restores the same state; the reference and the metadata serialise themselves.
        super.fillInFurtherAdditionalProperties(dataMap);

        globalFormatReference.fillPropertiesMap(PROPERTY_GLOBAL_COLUMN_FORMAT, dataMap);
        columnMetaData.fillProperties(PROPERTY_COLUMN_CONFIGURATION, dataMap);
        dataMap.put(PROPERTY_USE_GLOBAL_FORMAT, useGlobalFormat);
        dataMap.put(PROPERTY_TABLE_NAME, tableName);
        dataMap.put(PROPERTY_DELETE_IF_EXISTS, deleteIfExists);
    }

    @Override
    protected void doFurtherValidation(ValidationResult validationResult, IDEExternalAccessManager externalAccessManager) {
        // The three column checks exclude each other: with the global format on, only the
        // definition is checked, so an empty local list adds no second error; with it off, an
        // empty list is reported and type checks run only when columns exist.
        super.doFurtherValidation(validationResult, externalAccessManager);

        NodeResolver nodeResolver = externalAccessManager.getNodeResolver();

        if (useGlobalFormat.isTrue()) {
            validateGlobalFormat(validationResult, nodeResolver);
        } else if (columnMetaData.getColumnList().isEmpty()) {
            validationResult.error(UIText.DE("Bitte geben Sie die zu erzeugenden Spalten an!"));
        } else {
            validateColumnTypes(validationResult, nodeResolver);
        }

        if (tableName.isNIL()) {
            validationResult.error(UIText.DE("Bitte geben Sie eine Tabelle an!"));
        }

        // The connection node can be null here, so the read-only check is skipped for an
        // unresolved connection.
        JDBCConnectionNode connectionNode = getConnectionNode(nodeResolver);
        if (connectionNode != null && connectionNode.isReadOnly().isTrue()) {
            validationResult.error(UIText.DE("Die Verbindung erlaubt nur Leseoperationen!"));
        }

        // Placeholder use in the table name is checked against the input parameters the task
        // handler reports.
        getPlaceholderSupport().validate(validationResult, tableName.stringValue(),
                getTaskParameterHandler(nodeResolver).getInputParameterList());
    }


    /**
     * Package-level accessors used by the nested operation classes to read current values.
     */
    ColumnMetaData getColumnMetaData() {
        return columnMetaData;
    }

    Text getTableName() {
        return tableName;
    }

    Bool getDeleteIfExists() {
        return deleteIfExists;
    }

    Bool getUseGlobalFormat() {
        return useGlobalFormat;
    }

    /**
     * Can return null when nothing is selected, which validateGlobalFormat checks for.
     */
    TableDefinitionNode getGlobalFormatNode(NodeResolver nodeResolver) {
        return globalFormatReference.getNode(nodeResolver);
    }


    /**
     * Stops at the first incompatible column, so at most one type error is added however many
     * columns fail.
     */
    private void validateColumnTypes(ValidationResult validationResult, NodeResolver nodeResolver) {
        final VendorIndependentJDBCTypeFactory jdbcTypeFactory = new VendorIndependentJDBCTypeFactory();
        for (ColumnConfiguration columnConfiguration : this.columnMetaData.getColumnList()) {
            if (!isSqlCompatible(jdbcTypeFactory, columnConfiguration.getDataTypeBuilder().getUserDefinedDataType(nodeResolver))) {
                validationResult.error(UIText.DE("Bitte w\u00e4hlen Sie nur Datentypen, die SQL-kompatibel sind!"));
                break; // no need to check further, so break out of loop
            }
        }
    }

    /**
     * Reports a missing selection or an empty definition on its own, and otherwise checks every
     * column for a name and an SQL-compatible type. Each flag lets its error appear at most once:
     * with three columns, two unnamed and one of an unsupported type, exactly two errors are
     * added.
     */
    private void validateGlobalFormat(ValidationResult validationResult, NodeResolver nodeResolver) {
        TableDefinitionNode globalFormatNode = globalFormatReference.getNode(nodeResolver);
        if (globalFormatNode == null) {
            validationResult.error(UIText.DE("Bitte w\u00e4hlen Sie eine Tabellendefinition!"));
        } else if (globalFormatNode.getDataColumns(nodeResolver).isEmpty()) {
            validationResult.error(UIText.DE("Das gew\u00e4hlte globale Spaltenformat enth\u00e4lt keine Spalten!"));
        } else {
            final VendorIndependentJDBCTypeFactory jdbcTypeFactory = new VendorIndependentJDBCTypeFactory();
            boolean nameError = false;
            boolean typeError = false;
            for (DataColumn dataColumn : globalFormatNode.getDataColumns(nodeResolver)) {
                UserDefinedDataType userDefinedDataType = dataColumn.getDataType();
                if (!nameError && StringUtil.isEmpty(dataColumn.getColumnName())) {
                    validationResult.error(UIText.DE("Die gew\u00e4hlte Tabellendefiniton enth\u00e4lt Spalten ohne Namen. Bitte geben Sie f\u00fcr jede Spalte einen Namen an!"));
                    nameError = true;
                }

                if (!typeError && !isSqlCompatible(jdbcTypeFactory, userDefinedDataType)) {
                    validationResult.error(UIText.DE("Die gew\u00e4hlte Tabellendefinition enth\u00e4lt Datentypen, die nicht SQL-kompatibel sind." +
                            " Bitte w\u00e4hlen Sie eine Tabellendefinition, die nur SQL-kompatible Datentypen verwendet!"));
                    typeError = true;
                }
            }
        }
    }

    /**
     * A type is compatible only if its base type is JDBC-capable and building a JDBC type from its
     * constraints does not throw InvalidDataException; the built type is discarded and serves only
     * as a probe. A vendor-independent factory makes the result the same for any target database.
     */
    private boolean isSqlCompatible(JDBCTypeFactory jdbcTypeFactory, UserDefinedDataType userDefinedDataType) {
        DataType dataType = userDefinedDataType.getBaseDataType();
        if (dataType instanceof JDBCCapableDataType) {
            try {
                ((JDBCCapableDataType) dataType).createJDBCType(userDefinedDataType.getConstraints(), jdbcTypeFactory);
            } catch (InvalidDataException e) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Equal metadata is a no-op that returns false. Otherwise the old metadata is killed with the
     * new one passed in, the field is replaced, and events under both keys tell listeners on the
     * object and on its row list to refresh.
     */
    private boolean setColumnMetaData(IDEContext context, ColumnMetaData columnMetaData) {
        if (!this.columnMetaData.equals(columnMetaData)) {
            this.columnMetaData.kill(context, columnMetaData);
            this.columnMetaData = columnMetaData;
            firePropertyChangeEvent(context, PROPERTY_COLUMN_CONFIGURATION, null, this.columnMetaData);
            firePropertyChangeEvent(context, PROPERTY_COLUMN_CONFIGURATION_AS_LIST, null, this.columnMetaData.toColumnList());
            return true;
        }
        return false;
    }

    /**
     * Returns whether the value changed, which the operation framework uses as the result of
     * doSetValue; no event is fired here.
     */
    private boolean setTableName(Text tableName) {
        if (!Util.equals(this.tableName, tableName)) {
            this.tableName = tableName;
            return true;
        }
        return false;
    }

    private boolean setDeleteIfExists(Bool deleteIfExists) {
        if (!Util.equals(this.deleteIfExists, deleteIfExists)) {
            this.deleteIfExists = deleteIfExists;
            return true;
        }
        return false;
    }

    /**
     * Turning the flag off also clears a set reference within the current action, so one undo
     * restores both the flag and the selection.
     */
    private boolean setUseGlobalFormat(IDEContext context, Bool useGlobalFormat) {
        if (!Util.equals(this.useGlobalFormat, useGlobalFormat)) {
            this.useGlobalFormat = useGlobalFormat;
            if (this.useGlobalFormat.isFalse() && this.globalFormatReference.isSet()) {
                PropertyChangeAction.executeWithCurrentAction(context, this, PROPERTY_GLOBAL_COLUMN_FORMAT, null);
            }
            return true;
        }
        return false;
    }

    /**
     * Selecting a definition replaces the local columns with a deep copy of its columns. Clearing
     * the selection while the global format is on empties the column configuration.
     */
    private void copyColumnsFromNode(IDEContext context, TableDefinitionNode tableDefinitionNode) {
        if (tableDefinitionNode != null) {
            context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                    new PropertyChangeAction(context, this, PROPERTY_COLUMN_CONFIGURATION,
                            tableDefinitionNode.getColumnMetaData().createDeepCopy(
                                    this, context.getExternalAccessManager().getNodeResolver())));
        } else if (this.useGlobalFormat.isTrue()) {
            PropertyChangeAction.executeWithCurrentAction(context, this, PROPERTY_COLUMN_CONFIGURATION, ColumnMetaData.EMPTY);
        }
    }


    /**
     * Exposes the column metadata as an editable row list; a new list is wrapped in fresh
     * metadata, so row edits go through setColumnMetaData and fire both events.
     */
    private static class ColumnConfigurationListOperation extends AbstractListPropertyChangeOperation<JDBCCreateTableNode, ColumnConfiguration> {
        @Override
        protected List<ColumnConfiguration> getList(IDEContext context, JDBCCreateTableNode node) {
            return node.getColumnMetaData().toColumnList();
        }

        @Override
        protected void setList(IDEContext context, JDBCCreateTableNode node, List<ColumnConfiguration> newColumnConfigurations) {
            node.setColumnMetaData(context, new ColumnMetaData(newColumnConfigurations));
        }

        @Override
        public String getPropertyName() {
            return PROPERTY_COLUMN_CONFIGURATION_AS_LIST;
        }
    }

    /**
     * Binds the table name key to its getter and to setTableName.
     */
    private static class TableNameOperation extends AbstractPropertyChangeOperation<JDBCCreateTableNode, Text> {
        @Override
        protected boolean doSetValue(IDEContext context, JDBCCreateTableNode node, Text oldValue, Text newValue) {
            return node.setTableName(newValue);
        }

        @Override
        public String getPropertyName() {
            return PROPERTY_TABLE_NAME;
        }

        @Override
        public Text getValue(IDEContext context, JDBCCreateTableNode node) {
            return node.getTableName();
        }
    }

    /**
     * Binds the delete-if-exists flag to its getter and setter.
     */
    private static class DeleteIfExistsOperation extends AbstractPropertyChangeOperation<JDBCCreateTableNode, Bool> {
        @Override
        protected boolean doSetValue(IDEContext context, JDBCCreateTableNode node, Bool oldValue, Bool newValue) {
            return node.setDeleteIfExists(newValue);
        }

        @Override
        public String getPropertyName() {
            return PROPERTY_DELETE_IF_EXISTS;
        }

        @Override
        public Bool getValue(IDEContext context, JDBCCreateTableNode node) {
            return node.getDeleteIfExists();
        }
    }

    /**
     * Routes through setUseGlobalFormat so that switching the flag off also clears the reference.
     */
    private static class UseGlobalFormatOperation extends AbstractPropertyChangeOperation<JDBCCreateTableNode, Bool> {
        @Override
        protected boolean doSetValue(IDEContext context, JDBCCreateTableNode node, Bool oldValue, Bool newValue) {
            return node.setUseGlobalFormat(context, newValue);
        }

        @Override
        public String getPropertyName() {
            return PROPERTY_USE_GLOBAL_FORMAT;
        }

        @Override
        public Bool getValue(IDEContext context, JDBCCreateTableNode node) {
            return node.getUseGlobalFormat();
        }
    }

    /**
     * Replaces the whole column metadata object, used by the copy and clear paths that set
     * PROPERTY_COLUMN_CONFIGURATION directly.
     */
    private static class ColumnConfigurationOperation extends AbstractPropertyChangeOperation<JDBCCreateTableNode, ColumnMetaData> {
        @Override
        public String getPropertyName() {
            return PROPERTY_COLUMN_CONFIGURATION;
        }

        @Override
        public ColumnMetaData getValue(IDEContext context, JDBCCreateTableNode node) {
            return node.getColumnMetaData();
        }

        @Override
        protected boolean doSetValue(IDEContext context, JDBCCreateTableNode node, ColumnMetaData oldValue, ColumnMetaData newValue) {
            return node.setColumnMetaData(context, newValue);
        }
    }

    /**
     * Adds the column copy to the inherited reference handling.
     */
    private static class GlobalColumnFormatOperation extends AbstractNodeReferencePropertyChangeOperation<JDBCCreateTableNode, TableDefinitionNode> {
        GlobalColumnFormatOperation() {
            super(PROPERTY_GLOBAL_COLUMN_FORMAT);
        }

        @Override
        protected boolean doSetValue(IDEContext context, JDBCCreateTableNode node, TableDefinitionNode oldValue, TableDefinitionNode newValue) {
            // Columns are copied only when the superclass reports that the reference was set, so a
            // failed set leaves the local columns untouched.
            boolean success = super.doSetValue(context, node, oldValue, newValue);
            if (success) {
                node.copyColumnsFromNode(context, newValue);
            }
            return success;
        }

        @Override
        public NodeReference<TableDefinitionNode> getNodeReference(NodeResolver nodeResolver, JDBCCreateTableNode node) {
            // Returns the node's own reference object, so the inherited operation reads and
            // changes the live selection.
            return node.globalFormatReference;
        }
    }
}
