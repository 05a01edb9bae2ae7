/*
 * Lists the tables visible through a referenced JDBC connection as pipeline output rows, limited
 * to the catalog and schema of the database config that the data provider holds for that
 * connection. The output columns are fixed by JDBCConstants.META_DATA_TABLES, and the only
 * configuration is the connection reference, so the node stores no properties of its own. At run
 * time init opens the connection, resolves the config through the connection's element key and
 * keeps the table result set in a field. start, which must follow a successful init, writes one
 * output row per table and then closes the set.
 */
package com.calnolio.common.ide.nodes.pipeline.provider;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.connections.InvalidConnectionConfigException;
import com.calnolio.common.ide.nodes.connections.JDBCConnectionNode;
import com.calnolio.common.ide.nodes.interfaces.RowBuilderConfigIDENode;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.sections.DefaultRowBuilderTab;
import com.calnolio.common.ide.sections.pipeline.dataflow.FixedOutputTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.tasks.connection.ConnectionReferenceRowBuilder;
import com.calnolio.lisa.connections.jdbc.JDBCConnection;
import com.calnolio.lisa.connections.jdbc.JDBCConstants;
import com.calnolio.lisa.connections.jdbc.JDBCResultSet;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.connection.JDBCConnectionConfig;
import ln.base_data.i18n.UIText;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionAbortedException;
import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;

/**
 * Both constructors hand everything to the superclass because the connection reference is the
 * node's only setting.
 */
public class JDBCTableMetaInfoProviderNode
    extends AbstractConnectionProviderNode<JDBCConnectionNode>
    implements RowBuilderConfigIDENode {

    /**
     * Shared output layout for every instance, taken from JDBCConstants.META_DATA_TABLES.
     */
    private static final ColumnMetaData tableMetaData = new ColumnMetaData(null, JDBCConstants.META_DATA_TABLES);
    /**
     * A single-element immutable list shared by all instances, offering only the connection
     * reference limited to JDBCConnectionNode.
     */
    private static final List<RowBuilder> rowBuilders = Collections.singletonList(
            new ConnectionReferenceRowBuilder((DataType) JDBCConnectionConfig.TYPE, true, JDBCConnectionNode.class)
    );

    public JDBCTableMetaInfoProviderNode(IDEContext context, NewNodeConfigurationContainer container) {
        super(context, container, tableMetaData);
    }

    public JDBCTableMetaInfoProviderNode(ImportHandler importHandler, Map<String, Data> metaData) {
        super(importHandler, metaData);
    }

    /**
     * Registers the superclass properties, then only the fixed output tab and the row builder tab
     * for this node ID.
     */
    public static void initEditControllerProperties() {
        AbstractConnectionProviderNode.initEditControllerProperties();
        registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_JDBC_TABLE_META_INFO_NODE,
                FixedOutputTab.TAB_META_INFO,
                DefaultRowBuilderTab.TAB_META_INFO
        );
    }

    @Override
    public IDEDataRowProvider createDataRowProvider(ProcessLogger processLogger, ClassLoader classLoader, DataProvider dataProvider) throws ScriptExecutionException {
        return new IDEDataRowProvider(processLogger) {

            // Set in init and read in start, so the two calls must happen in that order on the
            // same provider.
            private JDBCResultSet resultSet;

            @Override
            public void init(IDEExecutionContext context, DataRowMetaData outputRowMetaData) throws ScriptExecutionException {
                try {
                    NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();
                    JDBCConnectionNode connectionNode = getConnectionNode(nodeResolver);

                    JDBCConnection connection = (JDBCConnection) context.openConnection(this, connectionNode);
                    DashboardDataKey key = connectionNode.createConnectionElementKey();
                    // Here the NIL check throws a ScriptExecutionException directly. It is not one
                    // of the caught types, so it propagates unwrapped with the German message
                    // asking the user to check the connection information.
                    if (key.getNodeUUID().isNIL()) {
                        throw new ScriptExecutionException((Data) UIText.DE("Bitte pr\u00fcfen Sie die Verbindungsinformation!"));
                    }
                    // The config comes from the data provider under the connection's element key,
                    // not from the opened connection.
                    Data data = dataProvider.getValue(key);
                    JDBCDatabaseConfig databaseConfig = (JDBCDatabaseConfig) DataUtil.getJavaObject(data);

                    // Passing the config's catalog and schema narrows the listing to that part of
                    // the database.
                    resultSet = connection.getTablesAsResultSet(databaseConfig.getCatalogName(), databaseConfig.getSchemaName());
                } catch (IOException | SQLException | InvalidConnectionConfigException e) {
                    throw new ScriptExecutionException(e);
                } catch (UserAbortedException e) {
                    throw new ScriptExecutionAbortedException(e);
                }
            }

            @Override
            public void start(OutputDataRow row) throws ScriptExecutionException {
                try {
                    // Each table row is copied into the reused output row and written at once, so
                    // output order follows the driver's order. An empty listing writes nothing.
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
            public void cleanup(Throwable throwable) throws Exception {

            }
        };
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_JDBC_TABLE_META_INFO_NODE;
    }

    @Override
    @NotNull
    public List<RowBuilder> getRowBuilderList() {
        return rowBuilders;
    }

}
