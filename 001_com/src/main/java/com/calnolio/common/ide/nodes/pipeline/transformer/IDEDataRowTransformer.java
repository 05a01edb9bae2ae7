/*
 * Abstract row transformer that also serves as a process logger by passing log calls to the logger
 * it wraps. Subclasses set up with execution context and metadata in init, map one input row to an
 * output row in transform, and write remaining output in flush.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer;

import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.widgets.processlogger.DelegatingProcessLogger;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import ln.source.api.ScriptExecutionException;

import org.jetbrains.annotations.Nullable;

public abstract class IDEDataRowTransformer extends DelegatingProcessLogger
{
    protected IDEDataRowTransformer(ProcessLogger processLogger)
    {
        super(processLogger);
    }

    public abstract void init(IDEExecutionContext executionContext, DataRowMetaData inputMetaData,
                              DataRowMetaData expectedOutputMetaData) throws ScriptExecutionException;

    public abstract void transform(InputDataRow inputRow, OutputDataRow outputRow) throws ScriptExecutionException;

    public abstract void flush(OutputDataRow outputRow) throws ScriptExecutionException;

    /**
     * Receives the error that ended the run, or null when there was none.
     */
    public abstract void cleanup(@Nullable Throwable e) throws Exception;
}
