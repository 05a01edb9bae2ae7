/*
 * Streams the result of an RQL query provider node into a pipeline output row. init builds the
 * statement from the node, records it as debug detail on the process log element and opens a
 * ResConnection on the node's RQL connection. start reads the response rows through that
 * connection and writes them, and cleanup closes it. The connection field is shared by the three
 * calls, so init must run before start.
 */
package com.calnolio.common.ide.nodes.pipeline.provider.rql;

import com.calnolio.common.ide.nodes.connections.CalnoLioRQLConnectionNode;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.pipeline.provider.IDEDataRowProvider;
import com.calnolio.common.ide.nodes.tasks.resource.ResConnection;
import com.calnolio.common.ide.nodes.tasks.resource.ResResponse;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.IOException;

import ln.base_data.Data;
import ln.base_data.exception.LNCheckedException;
import ln.base_data.modeling.table.Row;
import ln.base_data.modeling.table.RowIterator;
import ln.base_data.text.TextBlock;
import ln.expression.parser.ParseException;
import ln.source.api.ScriptExecutionException;

import calnolio.api.rest.exceptions.ResourceException;

public class RQLDataRowProvider extends IDEDataRowProvider {
    private final RQLQueryProviderNode node;
    private ResConnection connection;

    public RQLDataRowProvider(ProcessLogger processLogger, RQLQueryProviderNode node) {
        super(processLogger);
        this.node = node;
        this.connection = null;
    }

    @Override
    public void init(IDEExecutionContext context, DataRowMetaData metaData) throws ScriptExecutionException {
        // The cast matches the class returned by the node's getConstraintNodeClasses.
        CalnoLioRQLConnectionNode previousNode = (CalnoLioRQLConnectionNode) node.getConnectionNode(context.getExternalAccessManager().getNodeResolver());
        final String sql = node.getStatementToUse(context);
        getProcessLogElement().setDebugDetails((Data) TextBlock.safeValueOf(sql));
        connection = ResConnection.createFromRQLStatement(previousNode, sql);
        connection.open(context, node.getPlaceholderSupport());
    }

    @Override
    public void start(OutputDataRow outputRow) throws ScriptExecutionException {
        try {
            RowIterator it = ResResponse.getResult(connection, outputRow.getMetaData().getDataColumnList()).iterator();
            int count = 0;
            int maxRowCount;
            try {
                // A ResourceException from reading the limit is rethrown with its own type and
                // then wrapped by the outer catch into a ScriptExecutionException, like the other
                // read errors.
                maxRowCount = node.hasMaxRowCount().isTrue() ? node.getMaxRowCount().intValue() : -1;
            } catch (ResourceException e) {
                throw rethrow(e);
            }
            // A limit of zero or less means no limit. hasNext is checked before the counter is
            // incremented; with a limit of 3 the test passes at counts 0, 1 and 2 and fails at 3,
            // so exactly three rows are written.
            while (it.hasNext() && (maxRowCount <= 0 || count++ < maxRowCount)) {
                Row inRow = (Row) it.next();
                // Columns are copied by position, which is why the response is read with the
                // output row's own column list above.
                for (int column = 0; column < inRow.getColumnCount(); column++) {
                    outputRow.set(column, inRow.getColumnData(column));
                }
                outputRow.write();
            }
        } catch (ResourceException | IOException | ParseException e) {
            throw new ScriptExecutionException(e);
        }
    }

    @Override
    public void cleanup(Throwable tExec) throws ScriptExecutionException {
        try {
            if (connection != null) {
                connection.close();
                // Clearing the field after a successful close makes a repeated cleanup do nothing.
                connection = null;
            }
        } catch (ScriptExecutionException e) {
            throw rethrow(e);
        }
    }

    // Returns the given exception unchanged so it can be rethrown with its own type.
    private static <T extends Exception> T rethrow(T e) {
        return e;
    }
}
