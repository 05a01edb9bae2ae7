/*
 * Lists the data types the referenced JDBC connection supports as pipeline output rows, one per
 * type, and adds a readable type name to each row. Unlike the table and column nodes, it needs no
 * catalog, schema or data provider lookup: init only opens the connection and asks it for its
 * supported types. start copies each row, looks up the name for the numeric DATA_TYPE value with
 * JDBCTypes and stores it in DATA_TYPE_NAME before writing. The output layout comes from
 * JDBCConstants.META_DATA_TYPES, and the connection reference is the node's only setting.
 */
package com.calnolio.common.ide.nodes.pipeline.provider;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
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
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.jdbc.JDBCTypes;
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
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionAbortedException;
import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;

/**
 * Extracting the data from an JDBC Connection the provider node returns an resultSet with all valid types for the JDBC connection
 */
public class JDBCTypeMetaInfoProviderNode
    extends AbstractConnectionProviderNode<JDBCConnectionNode>
    implements RowBuilderConfigIDENode {

    /**
     * Shared output layout for every instance, passed to the superclass by the new-node
     * constructor.
     */
    private static final ColumnMetaData typeMetaData = new ColumnMetaData(null, JDBCConstants.META_DATA_TYPES);
    /**
     * A single-element immutable list shared by all instances, limiting the reference to
     * JDBCConnectionNode connections.
     */
    private static final List<RowBuilder> rowBuilders = Collections.singletonList(
            new ConnectionReferenceRowBuilder((DataType) JDBCConnectionConfig.TYPE, true, JDBCConnectionNode.class)
    );

    public JDBCTypeMetaInfoProviderNode(IDEContext context, NewNodeConfigurationContainer container) {
        super(context, container, typeMetaData);
    }

    public JDBCTypeMetaInfoProviderNode(ImportHandler importHandler, Map<String, Data> metaData) {
        super(importHandler, metaData);
    }

    /**
     * Registers the superclass properties and then only the fixed output and row builder tabs.
     */
    public static void initEditControllerProperties() {
        AbstractConnectionProviderNode.initEditControllerProperties();
        registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_JDBC_TYPE_META_INFO_NODE,
                FixedOutputTab.TAB_META_INFO,
                DefaultRowBuilderTab.TAB_META_INFO
        );
    }

    @Override
    public IDEDataRowProvider createDataRowProvider(ProcessLogger processLogger, ClassLoader classLoader, DataProvider dataProvider) throws ScriptExecutionException {
        return new IDEDataRowProvider(processLogger) {

            // Filled by init and drained by start, so start depends on init having completed
            // first.
            private JDBCResultSet resultSet;

            @Override
            public void init(IDEExecutionContext context, DataRowMetaData outputRowMetaData) throws ScriptExecutionException {
                try {
                    // The connection node is resolved and the connection opened in one step, with
                    // the provider itself passed as the first argument.
                    JDBCConnection connection = (JDBCConnection) context.openConnection(this, getConnectionNode(context.getExternalAccessManager().getNodeResolver()));
                    // The query is made without any catalog or schema, so the listing covers every
                    // type the connection reports.
                    resultSet = connection.getSupportedTypesAsResultSet();
                } catch (IOException | SQLException | InvalidConnectionConfigException e) {
                    throw new ScriptExecutionException(e);
                } catch (UserAbortedException e) {
                    throw new ScriptExecutionAbortedException(e);
                }
            }

            @Override
            public void start(OutputDataRow row) throws ScriptExecutionException {
                try {
                    // The same output row object is refilled for each type and written before the
                    // next result row is read.
                    while (resultSet.next()) {
                        resultSet.fillDataRow(row);
                        // The numeric type code copied from the result row is the key for the name
                        // lookup on the next line.
                        int typeId = row.getInt("DATA_TYPE"); //NON-NLS
                        // Adds the name from JDBCTypes for the code just read. It must run after
                        // fillDataRow, which would otherwise replace the row's values.
                        row.set( "DATA_TYPE_NAME", JDBCTypes.getTypeName(typeId)); //NON-NLS
                        row.write();
                    }
                    // The result set is closed only after its last row has been read and written.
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
        return IDENodeMetaInfo.NODE_ID_JDBC_TYPE_META_INFO_NODE;
    }

    @Override
    @NotNull
    public List<RowBuilder> getRowBuilderList() {
        return rowBuilders;
    }

}
