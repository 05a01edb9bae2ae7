/*
 * Pass-through row transformer: transform writes each input row unchanged to the output row, while
 * init, flush and cleanup do nothing, so it keeps no state between calls and needs no setup or
 * teardown.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer;

import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import ln.source.api.ScriptExecutionException;

public class EmptyIDEDataRowTransformer extends IDEDataRowTransformer {

    public EmptyIDEDataRowTransformer(ProcessLogger pl) {
        super(pl);
    }

    @Override
    public void init(IDEExecutionContext executionContext, DataRowMetaData inputMetaData,
        DataRowMetaData outputMetaData) throws ScriptExecutionException {
    }

    @Override
    public void transform(InputDataRow inputDataRow, OutputDataRow outputDataRow) throws ScriptExecutionException {
        // writeDirectly copies the row as it is, without per-column conversion.
        outputDataRow.writeDirectly(inputDataRow);
    }

    @Override
    public void flush(OutputDataRow outputDataRow) throws ScriptExecutionException {
    }

    @Override
    public void cleanup(Throwable errorOrNull) {
    }

}
