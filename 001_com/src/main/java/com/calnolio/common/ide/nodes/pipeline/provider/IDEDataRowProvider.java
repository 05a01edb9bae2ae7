/*
 * Base class of the run-time row sources returned by createDataRowProvider: init receives the
 * execution context and output structure, start writes rows into the given OutputDataRow, and
 * cleanup gets the throwable that ended the run. Logging calls are delegated to the wrapped
 * logger.
 */
package com.calnolio.common.ide.nodes.pipeline.provider;

import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.widgets.processlogger.DelegatingProcessLogger;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import ln.source.api.ScriptExecutionException;

public abstract class IDEDataRowProvider extends DelegatingProcessLogger
{
    protected IDEDataRowProvider(ProcessLogger baseLogger)
    {
        super(baseLogger);
    }

    public abstract void init(IDEExecutionContext executionContext, DataRowMetaData outputStructure) throws ScriptExecutionException;

    public abstract void start(OutputDataRow row) throws ScriptExecutionException;

    public abstract void cleanup(Throwable throwable) throws Exception;
}
