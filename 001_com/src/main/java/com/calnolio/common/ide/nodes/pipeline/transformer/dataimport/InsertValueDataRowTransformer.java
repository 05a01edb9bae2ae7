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

/**
 * Fills and writes one output row per input row for value import. It reads the node's mapping list
 * each time a row is transformed, converts each mapped value to its output column's data type, and
 * hands the row to the script parser engine's value handling before writing it. init stores the
 * execution context that transform needs, and cleanup clears it again.
 */
public class InsertValueDataRowTransformer extends IDEDataRowTransformer {

    private final InsertValueTransformerNode node;
    private IDEExecutionContext executionContext;

    public InsertValueDataRowTransformer(ProcessLogger processLogger, InsertValueTransformerNode node) {
        super(processLogger);
        this.node = node;
    }

    @Override
    public void init(IDEExecutionContext executionContext, DataRowMetaData inputMetaData, DataRowMetaData outputMetaData) throws ScriptExecutionException {
        this.executionContext = executionContext;
    }

    @Override
    public void transform(InputDataRow inputDataRow, OutputDataRow outputDataRow) throws ScriptExecutionException {
        // The list is taken from the node on every row, so edits to the node's mappings take
        // effect on the next row.
        for (OutputToInputMapping columnToColumnMapping : node.getInputToOutputMappingList()) {

            Name outputColumnName = columnToColumnMapping.getOutputColumn();
            // accept converts the mapped value to the output column's declared data type before it
            // is stored.
            outputDataRow.set(
                    outputColumnName.stringValue(),
                    outputDataRow.getMetaData().getDataType(outputColumnName.stringValue()).
                            accept(columnToColumnMapping.getValue(inputDataRow)));
        }

        ExecutionEngine executionEngine = executionContext.getExecutionEngine();

        try {
            // Engines other than the script parser engine get no value handling, and the row is
            // written as mapped.
            if (executionEngine instanceof LNScriptParserEngine) {
                ((LNScriptParserEngine) executionEngine).handleValueRow(outputDataRow);
            }
        } catch (ScriptExecutionException e) {
            // The exception is rethrown as is, and the row is not written.
            throw passThrough(e);
        }

        // Writing comes last, so the engine has handled the fully mapped row first.
        outputDataRow.write();
    }

    /**
     * Nothing is held between rows, so flush has no work.
     */
    @Override
    public void flush(OutputDataRow outputDataRow) throws ScriptExecutionException {

    }

    @Override
    public void cleanup(@Nullable Throwable throwable) throws Exception {
        // Clearing the context means transform cannot run again until init is called.
        this.executionContext = null;
    }

    private static ScriptExecutionException passThrough(ScriptExecutionException e) {
        return e;
    }
}
