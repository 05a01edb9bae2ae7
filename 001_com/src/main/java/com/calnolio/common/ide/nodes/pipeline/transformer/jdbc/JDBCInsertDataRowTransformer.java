/*
 * Loads pipeline rows into a database table through batched prepared inserts. init opens the
 * connection of the node's connection node and turns auto-commit off if it was on. It then
 * resolves placeholders in the table name, reads the table's metadata, builds an insert statement
 * for the chosen columns and truncates the table if the node asks for it. transform binds each
 * row, adds it to the batch, executes and commits whenever the pending count reaches the node's
 * batch size, and passes the row on unchanged. flush commits the remainder and closes the
 * statement, and cleanup rolls back on error and restores auto-commit, so the shared connection,
 * statement and counter must be set up by init before the other calls.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer.jdbc;

import com.calnolio.common.ide.nodes.connections.AbstractJDBCConnectionNode;
import com.calnolio.common.ide.nodes.connections.InvalidConnectionConfigException;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.pipeline.transformer.AbstractInsertTableDataRowTransformer;
import com.calnolio.lisa.connections.jdbc.JDBCConnection;
import com.calnolio.lisa.connections.jdbc.JDBCPreparedStatement;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collection;

import ln.base_data.Data;
import ln.base_data.text.Name;
import ln.source.api.ScriptExecutionAbortedException;
import ln.source.api.ScriptExecutionException;

/**
 * Logic for the initialisation, transformation and resource release of datasets to be loaded into a JDBC database of
 * an {@link JDBCInsertTransformerNode}
 *
 */
class JDBCInsertDataRowTransformer extends AbstractInsertTableDataRowTransformer {
    /**
     * Supplies the connection node, table name, clear-table flag and batch size read during init
     * and transform.
     */
    private final JDBCInsertTransformerNode transformerNode;
    private JDBCConnection connection;
    private JDBCPreparedStatement insertStatement;
    /**
     * Rows added to the batch since the last commit; reset to 0 after each commit in transform.
     */
    private int pendingRowCount;
    /**
     * True only when the connection had auto-commit on at init and this transformer switched it
     * off; cleanup touches the connection only in that case.
     */
    private boolean restoreAutoCommit;

    public JDBCInsertDataRowTransformer(ProcessLogger processLogger,
        Collection<Name> executionMonitors,
        JDBCInsertTransformerNode transformerNode) {
        super(processLogger, executionMonitors);
        this.transformerNode = transformerNode;
    }

    @Override
    public void init(IDEExecutionContext context, DataRowMetaData inputColumnList, DataRowMetaData outputColumnList)
        throws ScriptExecutionException {
        try {
            AbstractJDBCConnectionNode connectionNode = transformerNode.getConnectionNode(
                context.getExternalAccessManager().getNodeResolver());
            try {
                connection = (JDBCConnection)context.openConnection(this, connectionNode);
                // The auto-commit state is recorded before it is changed so cleanup can tell
                // whether this transformer changed it.
                restoreAutoCommit = connection.isAutoCommit();
                if (restoreAutoCommit) {
                    // disable auto-commit for the whole duration of all batch inserts
                    connection.setAutoCommit(false);
                }
            } catch (IOException e) {
                throw e;
            }
            // Placeholders in the configured table name are resolved once here, and the result is
            // used for the metadata lookup, the insert statement and the truncation alike.
            final String tableName = transformerNode.getPlaceholderSupport().replace(
                transformerNode.getTableName().stringValue(),
                context.getExternalAccessManager().getNodeResolver(),
                context.getDataProvider());
            JDBCDatabaseConfig databaseConfig = DataUtil.getJavaObject(
                context.getDataProvider().getValue(connectionNode.getConfigurationDataKey()));
            // Only when a configuration is stored under the connection node's key are the
            // metadata, insert statement and truncation set up.
            if (databaseConfig != null) {
                DataRowMetaData inputMetaData = connection.getDataRowMetaData(tableName);
                try {
                    // doInit runs before getColumnNameListToUse is read for the insert statement,
                    // so the statement's parameters follow the column list in effect after doInit.
                    doInit(inputColumnList, inputMetaData);
                    insertStatement =
                        connection.createInsertStatement(this, tableName, getColumnNameListToUse());
                    // Truncation happens after the statement is built and before any row reaches
                    // transform, so no inserted row is removed.
                    if (transformerNode.getClearTable().isTrue()) {
                        connection.truncateTable(this, tableName);
                    }
                } catch (SQLException e) {
                    throw e;
                }
            }
        } catch (IOException | SQLException | InvalidConnectionConfigException e) {
            throw new ScriptExecutionException(e);
        } catch (UserAbortedException e) {
            throw new ScriptExecutionAbortedException(e);
        }

    }

    @Override
    public void transform(InputDataRow inputDataRow, OutputDataRow outputDataRow) throws ScriptExecutionException {
        try {
            // The statement parameter index is the column's position in the column list, so the
            // order of that list must match the order used to build the statement.
            for (int i = 0; i < getColumnNameListToUse().size(); ++i) {
                Data value = inputDataRow.getData(getColumnNameListToUse().get(i));
                try {
                    insertStatement.setData(i, value);
                } catch (SQLException e) {
                    // The data type and value of the failing column are added to the message; a
                    // null value has nothing to show, so the original exception is rethrown.
                    if (value != null) {
                        throw new SQLException(
                            "error setting '" + value.getDataType() + "' with value '" + DataUtil.getJavaObject(value)
                                + "'",
                            e);
                    } else {
                        throw e;
                    }
                }
            }
            try {
                insertStatement.addToBatch();
                pendingRowCount++;
                // With a batch size of 500, the 500th row triggers executeBatch and commit and
                // resets the counter, and rows 501 to 999 wait for the next commit or for flush.
                // If the batch size never equals the counter, for example 0, every row waits until
                // flush.
                if (pendingRowCount == transformerNode.getBatchSize().intValue()) {
                    commitBatch();
                    pendingRowCount = 0;
                }
            } catch (SQLException e) {
                throw e;
            }
        } catch (SQLException e) {
            throw new ScriptExecutionException(e);
        }
        // The row is passed on unchanged after it has been queued for insertion.
        outputDataRow.writeDirectly(inputDataRow);
    }

    @Override
    public void flush(OutputDataRow outputDataRow) throws ScriptExecutionException {
        try {
            try {
                // A commit is skipped when no rows are pending, for example right after a
                // batch-size commit.
                if (pendingRowCount > 0) {
                    commitBatch();
                }
            } catch (SQLException e) {
                throw e;
            }
            insertStatement.close();
        } catch (SQLException e) {
            throw new ScriptExecutionException(e);
        }
    }

    @Override
    public void cleanup(Throwable errorRaised) throws Exception {
        // A null connection means init did not get as far as opening it; if auto-commit was
        // already off at init, the connection is left untouched.
        if (connection == null || !restoreAutoCommit) {
            return;
        }
        if (errorRaised != null) {
            // Rollback discards only rows not yet committed; batches already committed by
            // commitBatch stay in the table.
            connection.rollback();
        }
        connection.setAutoCommit(true);
    }

    /**
     * The batch is executed before the commit so the committed transaction contains the batch's
     * rows.
     */
    private void commitBatch() throws SQLException {
        insertStatement.executeBatch();
        connection.commit();
    }

}
