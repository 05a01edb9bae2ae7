/*
 * Builds one output row per input row for element attribute import. Each mapping of the node is
 * read when the row is transformed, and its value is converted to the output column's data type.
 * The filled row goes to the script parser engine's attribute handling, and then it is written.
 * init must run before transform, because transform reads the execution context stored there.
 * cleanup drops that context.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer.dataimport;

import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.pipeline.transformer.IDEDataRowTransformer;
import com.calnolio.common.ide.nodes.pipeline.transformer.changeoutputtransformer.OutputToInputMapping;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import ln.base_data.text.Name;
import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.fidataaccess.engines.ExecutionEngine;
import calnolio.api.dashboard.fidataaccess.engines.valueimport.LNScriptParserEngine;

import org.jetbrains.annotations.Nullable;

public class InsertElementAttributeDataRowTransformer extends IDEDataRowTransformer {

    private InsertElementAttributeTransformerNode node;
    private IDEExecutionContext executionContext;

    public InsertElementAttributeDataRowTransformer(ProcessLogger processLogger, InsertElementAttributeTransformerNode node) {
        super(processLogger);
        this.node = node;
    }

    @Override
    public void init(IDEExecutionContext executionContext, DataRowMetaData inputMetaData, DataRowMetaData outputMetaData) throws ScriptExecutionException {
        this.executionContext = executionContext;
    }

    @Override
    public void transform(InputDataRow inputDataRow, OutputDataRow outputDataRow) throws ScriptExecutionException {

        for (OutputToInputMapping columnToColumnMapping : node.getMappings()) {

            Name outputColumnName = columnToColumnMapping.getOutputColumn();
            // The value goes through the output column's data type accept, so the stored value
            // matches the column's declared type, not the input's type.
            outputDataRow.set(
                    outputColumnName.stringValue(),
                    outputDataRow.getMetaData().getDataType(outputColumnName.stringValue()).
                            accept(columnToColumnMapping.getValue(inputDataRow)));
        }

        ExecutionEngine executionEngine = executionContext.getExecutionEngine();

        try {
            // With any other engine the row is written without engine handling.
            if (executionEngine instanceof LNScriptParserEngine) {
                ((LNScriptParserEngine) executionEngine).handleAttributeRow(outputDataRow);
            }
        } catch (ScriptExecutionException e) {
            // The same exception is rethrown unchanged. The row below is then not written.
            throw passThrough(e);
        }

        // The row is written only after the engine has handled it, so the engine sees the row with
        // all mapped columns filled.
        outputDataRow.write();
    }

    /**
     * Rows are written one by one in transform, so nothing is buffered and there is nothing to
     * flush.
     */
    @Override
    public void flush(OutputDataRow outputDataRow) throws ScriptExecutionException {

    }

    @Override
    public void cleanup(@Nullable Throwable throwable) throws Exception {
        // After this, transform needs a fresh init, because it dereferences the execution context.
        this.executionContext = null;
    }

    private static ScriptExecutionException passThrough(ScriptExecutionException e) {
        return e;
    }
}
