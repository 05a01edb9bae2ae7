/*
 * Runs an MDX statement over an OLAP connection and streams the result rows into the pipeline
 * output. createDataRowProvider returns a provider that the caller must drive in order: init
 * resolves the statement, records it as debug details, opens the connection and runs the query,
 * and then start writes the rows. An optional maximum row count cuts the stream short. Connection
 * nodes are limited to the two MDX connection node classes, and getHintMessage supplies the fixed
 * user hint about that type.
 */
package com.calnolio.common.ide.nodes.pipeline.provider;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.connections.InvalidConnectionConfigException;
import com.calnolio.common.ide.nodes.connections.CalnoLioMDXConnectionNode;
import com.calnolio.common.ide.nodes.connections.MDXConnectionNode;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.sections.pipeline.dataflow.MDXProviderOutputTab;
import com.calnolio.common.ide.sections.pipeline.provider.MDXQueryProviderNodeConfigTab;
import com.calnolio.common.ide.sections.placeholder.PlaceholderConfigurationTab;
import com.calnolio.lisa.connections.jdbc.JDBCResultSet;
import com.calnolio.lisa.connections.jdbc.QueryContext;
import com.calnolio.lisa.connections.olap.OLAPConnection;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.TextBlock;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionAbortedException;
import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;

/**
 * Node representing a MDX query
 */
public class MDXQueryProviderNode extends QueryProviderNode {

    public MDXQueryProviderNode(IDEContext context, NewNodeConfigurationContainer configurationContainer) {
        super(context, configurationContainer);
    }

    public MDXQueryProviderNode(ImportHandler importHandler, Map<String, Data> properties) {
        super(importHandler, properties);
    }

    /**
     * The base query node's properties are registered first, then the output, configuration and
     * placeholder tabs for this node's ID.
     */
    public static void initEditControllerProperties() {
        QueryProviderNode.initEditControllerProperties();
        registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_MDX_QUERY_PROVIDER_NODE, MDXProviderOutputTab.TAB_META_INFO,
                MDXQueryProviderNodeConfigTab.TAB_META_INFO, PlaceholderConfigurationTab.TAB_META_INFO);
    }

    @Override
    public IDEDataRowProvider createDataRowProvider(ProcessLogger processLogElement, ClassLoader classLoader,
            DataProvider dataProvider) throws ScriptExecutionException {
        return new IDEDataRowProvider(processLogElement) {
            // The result set is assigned only in init and read in start, so init must complete
            // before start is called.
            private JDBCResultSet resultSet;
            // Counts every fetched row, including the one that triggers the early stop.
            private int rowCount;

            @SuppressWarnings("RedundantThrows")
            @Override
            public void init(IDEExecutionContext context, DataRowMetaData outputMetaData)
                    throws ScriptExecutionException {
                try {
                    String statementToUse = getStatementToUse(context);
                    getProcessLogElement().setDebugDetails(TextBlock.safeValueOf(statementToUse));
                    // The cast expects the connection opened for the resolved connection node to
                    // be an OLAPConnection, and any other type fails with ClassCastException.
                    OLAPConnection connection = (OLAPConnection) context
                            .openConnection(this, getConnectionNode(context.getExternalAccessManager().getNodeResolver()));
                    resultSet = connection.executeQuery(this, QueryContext.create(statementToUse));
                } catch (IOException | SQLException | InvalidConnectionConfigException e) {
                    throw new ScriptExecutionException(e);
                } catch (UserAbortedException e) {
                    throw new ScriptExecutionAbortedException(e);
                }
            }

            @SuppressWarnings("RedundantThrows")
            @Override
            public void start(OutputDataRow output) throws ScriptExecutionException {
                try {
                    while (resultSet.next()) {
                        rowCount++;
                        // The counter is raised before this check. With a maximum of 3, rows 1 to
                        // 3 are written and the fourth fetch raises it to 4 and breaks, so at most
                        // the maximum is written, and a maximum of 0 writes nothing.
                        if (hasMaxRowCount().isTrue()) {
                            if (rowCount > getMaxRowCount().intValue()) {
                                break;
                            }
                        }
                        // Each row is copied into the same output object and written before the
                        // next fetch.
                        resultSet.fillDataRow(output);
                        output.write();
                    }
                    // The result set is closed here after the loop ends normally or through the
                    // break.
                    resultSet.close();
                } catch (SQLException e) {
                    throw new ScriptExecutionException(e);
                } catch (UserAbortedException e) {
                    throw new ScriptExecutionAbortedException(e);
                }
            }

            @Override
            public void cleanup(Throwable t) throws Exception {
                // nothing to do
            }
        };
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_MDX_QUERY_PROVIDER_NODE;
    }

    @Override
    public NodeClassSet getConstraintNodeClasses() {
        // Only these two connection node classes are accepted as this node's connection.
        return NodeClassSet.of(MDXConnectionNode.class, CalnoLioMDXConnectionNode.class);
    }

    @NotNull
    @Override
    public UIText getHintMessage() {
        return UIText.DE("Bitte w\u00e4hlen Sie ein Element vom Typ 'MDX-Verbindung'!");
    }
}
