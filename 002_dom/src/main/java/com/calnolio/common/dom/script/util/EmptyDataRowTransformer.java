/*
 * Passes every input row to the output unchanged by writing it directly. init, flush and cleanup
 * do nothing, so the transformer keeps no state between rows, buffers nothing and has nothing left
 * to emit at the end.
 */
package com.calnolio.common.dom.script.util;

import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.transformers.DataRowTransformer;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import ln.source.api.ScriptExecutionException;

public class EmptyDataRowTransformer extends DataRowTransformer
{
    public EmptyDataRowTransformer(ProcessLogger scriptLogger)
    {
        super(scriptLogger);
    }

    @Override
    public void init(ScriptExecutionContext scriptExecutionContext,
                     DataRowMetaData inputMetaData,
                     DataRowMetaData outputMetaData)
            throws ScriptExecutionException
    {

    }

    @Override
    public void transform(InputDataRow inputRow, OutputDataRow outputRow)
            throws ScriptExecutionException
    {
        // No columns are added, removed or converted; the output row receives the input row as it
        // is.
        outputRow.writeDirectly(inputRow);
    }

    @Override
    public void flush(OutputDataRow outputDataRow)
            throws ScriptExecutionException
    {

    }

    @Override
    public void cleanup(Throwable error)
    {

    }
}
