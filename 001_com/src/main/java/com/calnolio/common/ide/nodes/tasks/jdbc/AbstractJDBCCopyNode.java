/*
 * Base node for tasks that copy data between two JDBC connections, which are held as node
 * references to JDBCConnectionNode. It stores the two references, a copy buffer size and
 * placeholder support, exports them as properties and reads them back in the import constructor.
 * It keeps the references in step with node removal and key changes through undoable actions, and
 * it validates both connections. copyTable runs a query on the source, creates or recreates the
 * target table as configured, and inserts the rows one at a time or in committed batches.
 * Subclasses resolve the connections through the protected getters and call copyTable for each
 * table.
 */
package com.calnolio.common.ide.nodes.tasks.jdbc;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractNodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.connections.JDBCConnectionNode;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.tasks.AbstractTaskNode;
import com.calnolio.common.ide.nodes.tasks.parameter.InputParameterChangeListener;
import com.calnolio.common.ide.nodes.tasks.parameter.TaskParameterUsage;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.util.PlaceholderSupport;
import com.calnolio.common.ide.nodes.util.PlaceholderSupporter;
import com.calnolio.common.ide.validation.IDENodeValidationState;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.connections.jdbc.JDBCConnection;
import com.calnolio.lisa.connections.jdbc.JDBCPreparedStatement;
import com.calnolio.lisa.connections.jdbc.JDBCResultSet;
import com.calnolio.lisa.connections.jdbc.QueryContext;
import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.MutableInputDataRow;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.beans.PropertyChangeEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Int32;
import ln.base_data.other.Unknown;
import ln.base_data.text.Text;
import ln.base_util.Util;

import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractJDBCCopyNode extends AbstractTaskNode implements
        PlaceholderSupporter, InputParameterChangeListener {

    /**
     * Property keys shared by the edit-controller operations, the property map export and the
     * import constructor. Changing one breaks loading of saved nodes.
     */
    public static final String PROPERTY_SOURCE_CONNECTION_NODE = "keySourceConnectionReferenceProperty";
    public static final String PROPERTY_TARGET_CONNECTION_NODE = "keyTargetConnectionReferenceProperty";
    public static final String PROPERTY_COPY_BUFFER_SIZE       = "keyCopyBufferSizeProperty";

    /**
     * Both references are created with this node as owner, so they can be resolved by UUID later.
     */
    private final NodeReference<JDBCConnectionNode> sourceConnectionReference = new NodeReference<JDBCConnectionNode>(
                                                                                      this);
    private final NodeReference<JDBCConnectionNode> targetConnectionReference = new NodeReference<JDBCConnectionNode>(
                                                                                      this);

    private final PlaceholderSupport placeholderSupport;
    /**
     * The number of batched rows after which copyTable sends the batch and commits. It is not
     * final, because BufferSizeOperation replaces it.
     */
    private Int32 copyBufferSize;

    protected AbstractJDBCCopyNode(IDEContext uuidSource,
            NewNodeConfigurationContainer configurationObject) {
        super(uuidSource, configurationObject);
        // New nodes start with a buffer of 10000 rows.
        copyBufferSize = Int32.valueOf(10000);
        placeholderSupport = new PlaceholderSupport(this);
    }

    protected AbstractJDBCCopyNode(ImportHandler importHandler,
            Map<String, Data> properties) {
        super(importHandler, properties);
        // Read back without a default, so the stored map must hold an Int32 under this key.
        copyBufferSize = (Int32) properties.get(PROPERTY_COPY_BUFFER_SIZE);
        sourceConnectionReference.initByUUID(importHandler, properties,
                PROPERTY_SOURCE_CONNECTION_NODE, this);
        targetConnectionReference.initByUUID(importHandler, properties,
                PROPERTY_TARGET_CONNECTION_NODE, this);
        placeholderSupport = new PlaceholderSupport(importHandler, this,
                properties);
    }

    /**
     * Registers the operations that let the edit controller read and set the two connection
     * references and the buffer size by property name. The base task properties are set up first.
     */
    public static void initEditControllerProperties() {
        AbstractTaskNode.initEditControllerProperties();
        IDENodeEditController.ensurePropertyChangeOperation(new SourceConnectionOperation(),
                new TargetConnectionOperation(), new BufferSizeOperation());
    }

    /**
     * Binds PROPERTY_SOURCE_CONNECTION_NODE to the node's source reference. The resolver argument
     * is not used.
     */
    private static class SourceConnectionOperation extends
                AbstractNodeReferencePropertyChangeOperation<AbstractJDBCCopyNode, JDBCConnectionNode> {

        SourceConnectionOperation() {
            super(PROPERTY_SOURCE_CONNECTION_NODE);
        }

        @Override
        public NodeReference<JDBCConnectionNode> getNodeReference(
                NodeResolver nodeResolver, AbstractJDBCCopyNode node) {
            return node.sourceConnectionReference;
        }
    }

    private static class TargetConnectionOperation extends
                AbstractNodeReferencePropertyChangeOperation<AbstractJDBCCopyNode, JDBCConnectionNode> {

        TargetConnectionOperation() {
            super(PROPERTY_TARGET_CONNECTION_NODE);
        }

        @Override
        public NodeReference<JDBCConnectionNode> getNodeReference(
                NodeResolver nodeResolver, AbstractJDBCCopyNode node) {
            return node.targetConnectionReference;
        }
    }

    /**
     * Property operation for the copy buffer size, working directly on the node's field.
     */
    private static class BufferSizeOperation extends
                AbstractPropertyChangeOperation<AbstractJDBCCopyNode, Int32> {

        @Override
        protected boolean doSetValue(IDEContext context,
                AbstractJDBCCopyNode node, Int32 oldValue, Int32 newValue) {
            // Reports no change when the value is equal, so setting the same size again produces
            // no change.
            if (oldValue.equals(newValue))
                return false;

            node.copyBufferSize = newValue;
            return true;
        }

        @Override
        public String getPropertyName() {
            return PROPERTY_COPY_BUFFER_SIZE;
        }

        @Override
        public Int32 getValue(IDEContext context, AbstractJDBCCopyNode node) {
            return node.copyBufferSize;
        }
    }

    /**
     * When the node being removed is one of the connections, the matching property is set to null
     * through a PropertyChangeAction run by the action handler. Both references are checked on
     * their own, so a node that is both source and target clears both.
     */
    @Override
    public void nodeKilled(IDEContext ideContext,
            IDENodeKillContext removalContext) {
        super.nodeKilled(ideContext, removalContext);
        if (sourceConnectionReference.pointsToNode(removalContext
                .getDashboardDataKey())) {
            ideContext
                    .getActionHandler()
                    .executeNowUndoAfterCurrentAction(
                            ideContext,
                            new PropertyChangeAction(ideContext, this,
                                    PROPERTY_SOURCE_CONNECTION_NODE, null));
        }
        if (targetConnectionReference.pointsToNode(removalContext
                .getDashboardDataKey())) {
            ideContext
                    .getActionHandler()
                    .executeNowUndoAfterCurrentAction(
                            ideContext,
                            new PropertyChangeAction(ideContext, this,
                                    PROPERTY_TARGET_CONNECTION_NODE, null));
        }
        // Placeholder references are cleaned up last, after both connection checks.
        placeholderSupport.nodeKilled(ideContext, removalContext);
    }

    /**
     * If either reference still holds the old key, a NodeKeyUpdateAction for that property is run
     * through the action handler so it points to the new key.
     */
    @Override
    public void nodeKeyChanged(IDEContext ideContext,
            IDENodeKeyChangeContext keyChangeContext) {
        super.nodeKeyChanged(ideContext, keyChangeContext);
        if (sourceConnectionReference.pointsToNode(keyChangeContext
                .getOldNodeKey())) {
            ideContext
                    .getActionHandler()
                    .executeNowUndoAfterCurrentAction(
                            ideContext,
                            new NodeKeyUpdateAction(this,
                                    PROPERTY_SOURCE_CONNECTION_NODE,
                                    keyChangeContext));
        }
        if (targetConnectionReference.pointsToNode(keyChangeContext
                .getOldNodeKey())) {
            ideContext
                    .getActionHandler()
                    .executeNowUndoAfterCurrentAction(
                            ideContext,
                            new NodeKeyUpdateAction(this,
                                    PROPERTY_TARGET_CONNECTION_NODE,
                                    keyChangeContext));
        }
        placeholderSupport.nodeKeyChanged(ideContext, keyChangeContext);
    }

    @Override
    public void nodeChanged(IDEContext ideContext, @NotNull IDENode changedNode,
            PropertyChangeEvent propertyChangeEvent) {
        super.nodeChanged(ideContext, changedNode, propertyChangeEvent);
        // A change to any JDBC connection node schedules revalidation, whether or not it is one of
        // this node's references. Connection validity feeds into doFurtherValidation.
        if (changedNode instanceof JDBCConnectionNode) {
            ideContext.getNodeManager().scheduleValidation(this);
        }
    }

    @NotNull
    @Override
    public TaskParameterUsage getTaskParameterUsage(
            @NotNull NodeResolver nodeResolver) {
        // Always reports input parameter usage, whatever the resolver holds.
        return TaskParameterUsage.INPUT;
    }

    @Override
    public final PlaceholderSupport getPlaceholderSupport() {
        return placeholderSupport;
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        // Adds JDBCConnectionNode to the supported classes, so connection events reach
        // nodeChanged, nodeKilled and nodeKeyChanged.
        return NodeClassSet.of(super.getSupportedNodeClasses(),
                PlaceholderSupport.SUPPORTED_NODE_CLASSES,
                NodeClassSet.of(JDBCConnectionNode.class));
    }

    /**
     * Each connection is checked on its own, so a node can collect errors for both. A connection's
     * own result goes into a separate ValidationResult, and only an ERROR state is carried over,
     * as one general error. Warnings from the connection are not passed on.
     */
    @Override
    protected void doFurtherValidation(ValidationResult validationResult,
            IDEExternalAccessManager accessManager) {
        super.doFurtherValidation(validationResult, accessManager);
        NodeResolver nodeResolver = accessManager.getNodeResolver();
        JDBCConnectionNode sourceConnection = sourceConnectionReference
                .getNode(nodeResolver);
        if (sourceConnection == null) {
            validationResult.error(UIText
                    .DE("Bitte wählen Sie eine Quellverbindung!"));
        } else {
            ValidationResult sourceResult = ValidationResult.createValid();
            sourceConnection.validate(sourceResult, accessManager);
            if (sourceResult.getValidationState().equals(
                    IDENodeValidationState.ERROR)) {
                validationResult
                        .error(UIText
                                .DE("Die Quellverbindung ist ungültig!"));
            }
        }
        JDBCConnectionNode targetConnection = targetConnectionReference
                .getNode(nodeResolver);
        if (targetConnection == null) {
            validationResult.error(UIText
                    .DE("Bitte wählen Sie eine Zielverbindung!"));
        } else if (targetConnection.isReadOnly().isTrue()) {
            validationResult.error(UIText
                    .DE("Die Zielverbindung erlaubt nur Leseoperationen!"));
        } else {
            ValidationResult targetResult = ValidationResult.createValid();
            targetConnection.validate(targetResult, accessManager);
            if (targetResult.getValidationState().equals(
                    IDENodeValidationState.ERROR)) {
                validationResult
                        .error(UIText
                                .DE("Die Zielverbindung ist ungültig!"));
            }
        }
    }

    /**
     * Writes the same keys that the import constructor reads. The buffer size is stored as the
     * Int32 object itself.
     */
    @Override
    protected void fillInFurtherAdditionalProperties(
            Map<String, Data> properties) {
        super.fillInFurtherAdditionalProperties(properties);
        sourceConnectionReference.fillPropertiesMap(
                PROPERTY_SOURCE_CONNECTION_NODE, properties);
        targetConnectionReference.fillPropertiesMap(
                PROPERTY_TARGET_CONNECTION_NODE, properties);
        properties.put(PROPERTY_COPY_BUFFER_SIZE, copyBufferSize);
        placeholderSupport.fillProperties(properties);
    }

    protected JDBCConnectionNode getSourceConnectionNode(NodeResolver nodeResolver) {
        return sourceConnectionReference.getNode(nodeResolver);
    }

    protected JDBCConnectionNode getTargetConnectionNode(NodeResolver nodeResolver) {
        return targetConnectionReference.getNode(nodeResolver);
    }

    /**
     * Copies one table. Table names and the query are first passed through placeholder replacement
     * with the execution context. The query runs on the source, and columns whose base type is
     * Unknown are dropped. The target table is then dropped and recreated, created, or reused, and
     * every result row is inserted through one prepared statement. If metaData is null, the result
     * set's metadata is used.
     */
    protected void copyTable(ProcessLogger processLogger,
            IDEExecutionContext executionContext,
            JDBCConnection sourceConnection,
            JDBCConnection targetConnection,
            CopyTableConfiguration copyConfig,
            @Nullable DataRowMetaData metaData) throws UserAbortedException, SQLException {

        String sourceTableName = getPlaceholderSupport().replace(
                copyConfig.getSourceTableName().stringValue(), this,
                executionContext);
        String targetTableName = getPlaceholderSupport().replace(
                copyConfig.getTargetTableName().stringValue(), this,
                executionContext);
        String sqlQuery = getPlaceholderSupport().replace(
                copyConfig.getSqlQuery().stringValue(), this, executionContext);

        ProcessLogger mainLogger = processLogger.logProcess(UIText
                .textDE("Tabelle '%1' kopieren")
                .param("%1", Text.safeValueOf(sourceTableName)).build());
        // The result set stays open until all rows have been read and is closed before the final
        // flush.
        JDBCResultSet queryResultSet = sourceConnection.executeQuery(
                mainLogger, QueryContext.create(sqlQuery));
        if (metaData == null) {
            metaData = queryResultSet.getDataRowMetaData();
        }

        // Columns whose base data type is Unknown are left out of both the table created and the
        // insert. The full metaData is still used for the row buffer, so values are fetched by
        // column name rather than by position.
        List<DataColumn> dataColumns = new ArrayList<DataColumn>();
        for (DataColumn dataColumn : metaData.toDataColumnList()) {
            if (!Util.equals(dataColumn.getDataType().getBaseDataType(),
                    Unknown.TYPE))
                dataColumns.add(dataColumn);
        }

        DashboardDataKey targetKey = getTargetConnectionNode(
                executionContext.getExternalAccessManager().getNodeResolver())
                .createConnectionElementKey();
        // A NIL UUID in the target connection's element key skips the existence check, so
        // tableExists stays false and the table is created.
        boolean connectionExists = !targetKey.getNodeUUID().isNIL();
        boolean tableExists = false;
        if (connectionExists) {
            tableExists = targetConnection.tableExists(targetTableName);
        }

        // Three cases: the table exists and deleteTable is true, so it is dropped and recreated
        // from the filtered columns; the table is missing, so it is created; the table exists and
        // deleteTable is false, so the existing table is kept and rows are added to it.
        if (tableExists && copyConfig.getDeleteTable().isTrue()) {
            targetConnection.dropTable(mainLogger, targetTableName);
            targetConnection
                    .createTable(mainLogger, targetTableName, dataColumns);
        } else if (!tableExists) {
            targetConnection
                    .createTable(mainLogger, targetTableName, dataColumns);
        }

        // Column names are collected in the same order as dataColumns, so parameter index i below
        // matches the i-th insert column.
        List<String> columnNames = new ArrayList<String>(dataColumns.size());
        for (DataColumn dataColumn : dataColumns) {
            columnNames.add(dataColumn.getColumnName());
        }
        JDBCPreparedStatement preparedStatement = targetConnection
                .createInsertStatement(mainLogger, targetTableName, columnNames);

        // Asked once before the loop; it decides between a direct execute per row and batching.
        boolean isBatchUpdate = targetConnection.supportsBatchUpdates();
        MutableInputDataRow dataRow = new MutableInputDataRow(metaData);

        int rowCount = 0;
        while (queryResultSet.next()) {
            queryResultSet.fillDataRow(dataRow);
            // The row count is pre-incremented, so the logger and the batch check below see counts
            // starting at 1.
            mainLogger.updateDataRowCount(++rowCount);
            for (int i = 0; i < dataColumns.size(); ++i) {
                DataColumn dataColumn = dataColumns.get(i);
                // Each value is passed through its column's data type with accept before binding,
                // using the value looked up by name from the filled row.
                preparedStatement.setData(
                        i,
                        dataColumn.getDataType().accept(
                                dataRow.getData(dataColumn.getColumnName())));
            }
            if (!isBatchUpdate) {
                preparedStatement.execute();
            } else {
                preparedStatement.addToBatch();
                // With a buffer of 10000 and 25000 rows, the batch is sent and committed after
                // rows 10000 and 20000. The last 5000 rows are sent by the executeBatch after the
                // loop and committed by the final commit.
                if ((rowCount % copyBufferSize.intValue()) == 0) {
                    preparedStatement.executeBatch();
                    targetConnection.commit();
                }
            }
        }
        queryResultSet.close();
        // Sends any rows still in the batch after the last full buffer. Without batching, every
        // row has already run.
        if (isBatchUpdate)
            preparedStatement.executeBatch();

        // One last commit covers both modes, including unbatched inserts, which are committed only
        // here.
        targetConnection.commit();
        preparedStatement.close();
    }

}
