/*
 * Lists the column metadata of one table over a referenced JDBC connection as pipeline output
 * rows, with one output row per column row the driver reports. The table name is a Text property
 * that may contain ${} placeholders. Those placeholders are checked against the task's input
 * parameters during validation and resolved against this node and the execution context just
 * before the query runs. At run time the provider's init opens the connection, reads catalog and
 * schema from the database config that the data provider holds for that connection, and keeps the
 * result set. start then drains that result set, so init must have succeeded first. The name is
 * saved in the metadata map under PROPERTY_TABLE_NAME and edited through a registered
 * property-change operation.
 */
package com.calnolio.common.ide.nodes.pipeline.provider;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.connections.InvalidConnectionConfigException;
import com.calnolio.common.ide.nodes.connections.JDBCConnectionNode;
import com.calnolio.common.ide.nodes.interfaces.RowBuilderConfigIDENode;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.sections.DefaultRowBuilderTab;
import com.calnolio.common.ide.sections.pipeline.dataflow.FixedOutputTab;
import com.calnolio.common.ide.sections.pipeline.provider.TableNameFieldRowBuilder;
import com.calnolio.common.ide.sections.placeholder.PlaceholderConfigurationTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.tasks.connection.ConnectionReferenceRowBuilder;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.connections.jdbc.JDBCConnection;
import com.calnolio.lisa.connections.jdbc.JDBCConstants;
import com.calnolio.lisa.connections.jdbc.JDBCResultSet;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.util.ValidationException;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.connection.JDBCConnectionConfig;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_util.Util;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionAbortedException;
import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;

/**
 * Node to get meta data about a table.</br>
 * Support for the ${} pattern to configure table name.
 * @see JDBCConstants#META_DATA_COLUMNS
 */
public class JDBCColumnMetaInfoProviderNode
    extends AbstractPlaceholderSupportingConnectionProviderNode<JDBCConnectionNode>
    implements RowBuilderConfigIDENode {

    /**
     * Key for the table name in the node's metadata map. fillInAdditionalProperties writes it, the
     * import constructor reads it, and PropertyTableNameOperation reports it as its property name.
     */
    public static final String PROPERTY_TABLE_NAME = "propertyTableNameKey";

    /**
     * Shared by all instances and passed to the superclass by the new-node constructor, it fixes
     * the output columns to JDBCConstants.META_DATA_COLUMNS.
     */
    private static final ColumnMetaData columnMetaData = new ColumnMetaData(null, JDBCConstants.META_DATA_COLUMNS);
    /**
     * One fixed-size list shared by every instance and returned as is by getRowBuilderList. The
     * connection reference row, limited to JDBCConnectionNode, comes first and the table name
     * field comes second.
     */
    private static final List<RowBuilder> rowBuilders = Arrays.asList(
            new ConnectionReferenceRowBuilder((DataType) JDBCConnectionConfig.TYPE, true, JDBCConnectionNode.class),
            TableNameFieldRowBuilder.ROW_BUILDER
    );

    @NotNull
    private Text tableName;

    /**
     * A new node starts with Text.NIL, so tableName is never null and stringValue can be called on
     * it right away.
     */
    public JDBCColumnMetaInfoProviderNode(IDEContext context, NewNodeConfigurationContainer container) {
        super(context, container, columnMetaData);
        tableName = Text.NIL;
    }

    /**
     * Restores the table name from the same key that fillInAdditionalProperties writes on export.
     */
    public JDBCColumnMetaInfoProviderNode(ImportHandler importHandler, Map<String, Data> metaData) {
        super(importHandler, metaData);
        tableName = (Text) metaData.get(PROPERTY_TABLE_NAME);
    }

    /**
     * Registers the superclass properties first, then this node's three tabs. The change operation
     * registered last lets edits from the table name field reach setTableName.
     */
    public static void initEditControllerProperties() {
        AbstractPlaceholderSupportingConnectionProviderNode.initEditControllerProperties();
        registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_JDBC_COLUMN_META_INFO_NODE,
                FixedOutputTab.TAB_META_INFO,
                DefaultRowBuilderTab.TAB_META_INFO,
                PlaceholderConfigurationTab.TAB_META_INFO
        );
        IDENodeEditController.registerPropertyChangeOperation(new PropertyTableNameOperation());
    }

    @Override
    public IDEDataRowProvider createDataRowProvider(ProcessLogger processLogger, ClassLoader classLoader, DataProvider dataProvider) throws ScriptExecutionException {
        // The resultSet field carries state from init to start, so start relies on init having
        // completed without throwing.
        return new IDEDataRowProvider(processLogger) {

            private JDBCResultSet resultSet;

            @Override
            public void init(IDEExecutionContext context, DataRowMetaData outputRowMetaData) throws ScriptExecutionException {
                try {
                    NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();
                    JDBCConnectionNode connectionNode = getConnectionNode(nodeResolver);

                    // The provider itself is passed along with the connection node when the
                    // connection is opened.
                    JDBCConnection connection = (JDBCConnection) context.openConnection(this, connectionNode);
                    DashboardDataKey key = connectionNode.createConnectionElementKey();
                    // A NIL node UUID means the connection has no usable element key. This raises
                    // a ValidationException with a German message asking the user to check the
                    // connection information, and the catch below wraps it in a
                    // ScriptExecutionException.
                    if (key.getNodeUUID().isNIL()) {
                        throw new ValidationException((Data) UIText.DE("Bitte pr\u00fcfen Sie die Verbindungsinformation!"));
                    }
                    // Catalog and schema come from the JDBCDatabaseConfig stored in the data
                    // provider under the connection's key, not from the connection object.
                    // validate() throws a ValidationException if that config is not usable.
                    Data data = dataProvider.getValue(key);
                    JDBCDatabaseConfig config = (JDBCDatabaseConfig) DataUtil.getJavaObject(data);
                    config.validate();

                    // Placeholders in the stored name are replaced here on each run, so the same
                    // node can query different tables depending on the context values.
                    resultSet = connection.getColumnsAsResultSet(config.getCatalogName(), config.getSchemaName(), getPlaceholderSupport().replace(tableName.stringValue(), JDBCColumnMetaInfoProviderNode.this, context));
                } catch (IOException | SQLException | ValidationException | InvalidConnectionConfigException e) {
                    throw new ScriptExecutionException(e);
                } catch (UserAbortedException e) {
                    throw new ScriptExecutionAbortedException(e);
                }
            }

            @Override
            public void start(OutputDataRow row) throws ScriptExecutionException {
                try {
                    // Each column row is copied into the same output row object and written before
                    // the next one is read. An empty result set writes no rows and just closes.
                    while (resultSet.next()) {
                        resultSet.fillDataRow(row);
                        row.write();
                    }
                    resultSet.close();
                } catch (SQLException e) {
                    throw new ScriptExecutionException(e);
                } catch (UserAbortedException e) {
                    throw new ScriptExecutionAbortedException(e);
                }

            }

            @Override
            public void cleanup(Throwable error) throws Exception {

            }
        };
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_JDBC_COLUMN_META_INFO_NODE;
    }

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> metaData) {
        super.fillInAdditionalProperties(metaData);
        // The superclass properties are written first, then the table name under the key the
        // import constructor reads.
        metaData.put(PROPERTY_TABLE_NAME, tableName);
    }

    @Override
    @NotNull
    public List<RowBuilder> getRowBuilderList() {
        return rowBuilders;
    }

    private Text getTableName() {
        return tableName;
    }

    /**
     * Returns false when Util.equals finds the value unchanged, so the change operation can report
     * a no-op. For example, setting "ORDERS" twice returns true the first time and false the
     * second.
     */
    private boolean setTableName(Text tableName) {
        if (Util.equals(this.tableName, tableName)) {
            return false;
        }
        this.tableName = tableName;
        return true;
    }

    @Override
    protected void doValidate(ValidationResult validationResult, IDEExternalAccessManager externalAccessManager) {
        super.doValidate(validationResult, externalAccessManager);

        // Runs after the superclass checks and validates the raw, unreplaced table name against
        // the input parameter list of the task the node resolver finds.
        getPlaceholderSupport().validate(validationResult, tableName.stringValue(), getTaskParameterHandler(externalAccessManager.getNodeResolver()).getInputParameterList());
    }

    /**
     * Connects the edit controller to the private getter and setter. The boolean from doSetValue
     * is the changed flag returned by setTableName.
     */
    private static class PropertyTableNameOperation extends AbstractPropertyChangeOperation<JDBCColumnMetaInfoProviderNode, Text> {
        @Override
        protected boolean doSetValue(IDEContext context, JDBCColumnMetaInfoProviderNode node, Text oldValue, Text newValue) {
            return node.setTableName(newValue);
        }

        @Override
        public String getPropertyName() {
            return JDBCColumnMetaInfoProviderNode.PROPERTY_TABLE_NAME;
        }

        @Override
        public Text getValue(IDEContext context, JDBCColumnMetaInfoProviderNode node) {
            return node.getTableName();
        }

    }
}
