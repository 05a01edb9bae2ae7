/*
 * Defines a workflow node whose task copies every table that the source connection lists for its
 * configured catalog and scheme to the target connection. The task resolves both connection nodes,
 * opens both connections, and turns the source's table listing into one CopyTableConfiguration per
 * table, built with the source's default query for that table. For each table it then reads the
 * column metadata, flags the primary-key columns, and passes the work to the inherited copyTable.
 * Target auto-commit is switched off for the run and switched back on afterwards if it was on at
 * the start. Aborts and database failures are converted into script execution exceptions.
 */
package com.calnolio.common.ide.nodes.tasks.jdbc;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.connections.InvalidConnectionConfigException;
import com.calnolio.common.ide.nodes.connections.JDBCConnectionNode;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.tasks.Task;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.tasks.advancedconfiguration.AdvancedTaskConfigurationTab;
import com.calnolio.common.ide.sections.tasks.connection.JDBCCopyDatabaseTab;
import com.calnolio.lisa.connections.TableSchemaContainer;
import com.calnolio.lisa.connections.jdbc.JDBCConnection;
import com.calnolio.lisa.connections.jdbc.JDBCConstants;
import com.calnolio.lisa.connections.jdbc.JDBCResultSet;
import com.calnolio.lisa.connections.jdbc.PrimaryKeyInfo;
import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.MutableInputDataRow;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.connection.JDBCConnectionConfig;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.base_data.text.VarChar;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionAbortedException;
import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.NotNull;

/**
 * A node that copies a whole database.
 *
 */
public class JDBCCopyDatabaseNode extends AbstractJDBCCopyNode {

    /**
     * Create a new {@link JDBCCopyDatabaseNode}.
     *
     * @param context The {@link IDEContext} for which the node is created.
     * @param nodeConfigurationContainer The {@link NewNodeConfigurationContainer} with the initial configuration.
     */
    public JDBCCopyDatabaseNode(IDEContext context, NewNodeConfigurationContainer nodeConfigurationContainer) {
        super(context, nodeConfigurationContainer);
    }

    /**
     * Create a new {@link JDBCCopyDatabaseNode} from an import.
     *
     * @param importHandler The {@link ImportHandler} that handles the import.
     * @param properties The properties of the node.
     */
    public JDBCCopyDatabaseNode(ImportHandler importHandler, Map<String, Data> properties) {
        super(importHandler, properties);
    }

    /**
     * Initialize the metadata of the properties for use with the {@link IDENodeEditController}.
     */
    public static void initEditControllerProperties() {
        // Registers the shared copy-node properties first, then ties this node's ID to its tabs:
        // the copy-database settings, the advanced task settings and the description.
        AbstractJDBCCopyNode.initEditControllerProperties();
        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_COPY_DATABASE_NODE,
            JDBCCopyDatabaseTab.TAB_META_INFO,
            AdvancedTaskConfigurationTab.TAB_META_INFO,
            IDEDescriptionTab.TAB_META_INFO);
    }

    @NotNull
    @Override
    public Task createTask(IDEExecutionContext executionContext, ProcessLogger logger, ClassLoader classLoader) {
        // The task is named after the node; doExecute does all the work when the task runs, with
        // the executionContext and logger passed in here.
        return new Task(logger, getNodeName().stringValue()) {
            @Override
            protected void doExecute(IDEExecutionContext context) throws ScriptExecutionException {
                // Both connection nodes are resolved through the external access manager's
                // resolver before either connection is opened.
                NodeResolver resolver = executionContext.getExternalAccessManager().getNodeResolver();
                JDBCConnectionNode sourceConnectionNode = getSourceConnectionNode(resolver);
                JDBCConnectionNode targetConnectionNode = getTargetConnectionNode(resolver);

                try {
                    JDBCConnection sourceConnection =
                        (JDBCConnection) executionContext.openConnection(logger, sourceConnectionNode);
                    JDBCConnection targetConnection =
                        (JDBCConnection) executionContext.openConnection(logger, targetConnectionNode);

                    // The starting auto-commit state is kept so that it is restored only if it was
                    // on; when it was already off, no rollback or restore happens here.
                    boolean targetConnectionAutoCommit = targetConnection.isAutoCommit();
                    try {
                        if (targetConnectionAutoCommit) {
                            targetConnection.setAutoCommit(false);
                        }
                    } catch (UserAbortedException e) {
                        throw toAborted(e);
                    }

                    List<CopyTableConfiguration> copyTableConfigurations = new ArrayList<>();
                    // One row object is reused for every result row; fillDataRow overwrites it on
                    // each pass, so its values must be read in the same iteration, as the schema
                    // container does.
                    MutableInputDataRow row = new MutableInputDataRow(JDBCConstants.META_DATA_TABLES);
                    DashboardDataKey connectionConfigKey = sourceConnectionNode.createConnectionElementKey();
                    try {
                        // A NIL node UUID in the key stops the task with an error asking to check
                        // the connection information, before the configuration is looked up or any
                        // table is listed.
                        if (connectionConfigKey.getNodeUUID().isNIL()) {
                            throw new ScriptExecutionException(UIText.DE("Bitte prüfen Sie die Verbindungsinformation!"));
                        }
                    } catch (UserAbortedException e) {
                        throw toAborted(e);
                    }
                    // Catalog and scheme come from the configuration stored under that key; the
                    // same two values also limit the primary-key lookup below.
                    JDBCConnectionConfig sourceConnectionConfig = (JDBCConnectionConfig) executionContext.getDataProvider().getValue(connectionConfigKey);
                    String catalog = sourceConnectionConfig.getCatalog().stringValue();
                    String scheme = sourceConnectionConfig.getScheme().stringValue();
                    JDBCResultSet tableResultSet = sourceConnection.getTablesAsResultSet(catalog, scheme);
                    // Only TABLE_NAME is required up front; TABLE_SCHEM is read as well but is not
                    // checked here.
                    tableResultSet.getDataRowMetaData().ensureColumnsAvailable(new String[]{"TABLE_NAME"});

                    // All tables are collected before copying starts, so the listing is finished
                    // before the first table copy begins.
                    while (tableResultSet.next()) {
                        tableResultSet.fillDataRow(row);
                        // The table's name and schema form the container from which the source
                        // connection builds its default query for that table.
                        TableSchemaContainer schemaContainer = new TableSchemaContainer(row.getString("TABLE_NAME"), row.getString("TABLE_SCHEM"));
                        copyTableConfigurations.add(new CopyTableConfiguration(Name.valueOf(schemaContainer.getTableName()),
                            VarChar.valueOf(sourceConnection.getDefaultQueryStringForTable(schemaContainer))));
                    }
                    tableResultSet.close();

                    try {
                        for (CopyTableConfiguration tableConfig : copyTableConfigurations) {
                            String srcTableName = tableConfig.getSourceTableName().stringValue();
                            DataRowMetaData tableMetaData = sourceConnection.getDataRowMetaData(srcTableName);

                            // Without primary-key info the metadata is left as read; otherwise
                            // each column whose name appears among the key columns is flagged,
                            // e.g. key columns [ID] in a table with ID and NAME flag only ID.
                            PrimaryKeyInfo pkInfo = PrimaryKeyInfo.getPrimaryKey(sourceConnection, catalog, scheme, srcTableName);
                            if (pkInfo != null) {
                                for(DataColumn c : tableMetaData.getDataColumnList()) {
                                    try {
                                        if (pkInfo.getColumns().contains(c.getColumnName()))
                                            c.setPrimaryKey(true);
                                    } catch (UserAbortedException e) {
                                        throw toAborted(e);
                                    }
                                }
                            }

                            // A failure in any table leaves the loop, so the tables before it have
                            // already been copied; the rows of the failed table since its last commit
                            // are rolled back and auto-commit is restored on that path.
                            copyTable(logger, executionContext, sourceConnection, targetConnection, tableConfig, tableMetaData);
                        }
                    } catch (SQLException | UserAbortedException e) {
                        // This catch covers only the copy loop; failures before it, such as while
                        // listing tables, skip the rollback.
                        if (targetConnectionAutoCommit) {
                            targetConnection.rollback();
                            targetConnection.setAutoCommit(true);
                        }
                        // Rethrown unchanged; the outer catches turn it into an abort or an
                        // execution exception.
                        throw e;
                    }

                    try {
                        // Reached only when every table was copied without an exception.
                        if (targetConnectionAutoCommit) {
                            targetConnection.setAutoCommit(true);
                        }
                    } catch (UserAbortedException e) {
                        throw toAborted(e);
                    }
                } catch (UserAbortedException e) {
                    // A user abort becomes the abort exception, kept apart from the other
                    // failures, which all become ScriptExecutionException.
                    throw new ScriptExecutionAbortedException(e);
                } catch (SQLException | IOException | InvalidConnectionConfigException e) {
                    throw new ScriptExecutionException(e);
                }
            }

            // Returns the exception unchanged, so each catch site can write throw toAborted(e).
            private static UserAbortedException toAborted(UserAbortedException e) {
                return e;
            }
        };
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        // The same ID used in the tab registration, which links this node to those tabs.
        return IDENodeMetaInfo.NODE_ID_COPY_DATABASE_NODE;
    }
}
