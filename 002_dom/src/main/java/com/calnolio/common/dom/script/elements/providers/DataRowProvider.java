/*
 * Base type for the per-run row source a provider element creates: init prepares it from the
 * execution context and input metadata, start then writes rows through the OutputDataRow, and
 * cleanup receives a Throwable at the end. Log calls go to the wrapped ProcessLogger.
 */
package com.calnolio.common.dom.script.elements.providers;

import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.widgets.processlogger.DelegatingProcessLogger;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import ln.source.api.ScriptExecutionException;

public abstract class DataRowProvider extends DelegatingProcessLogger {

    protected DataRowProvider(ProcessLogger processLogger) {
        super(processLogger);
    }

    public abstract void init(ScriptExecutionContext context, DataRowMetaData inputMetaData) throws ScriptExecutionException;

    public abstract void start(OutputDataRow outputDataRow) throws ScriptExecutionException;

    public abstract void cleanup(Throwable t) throws Exception;
}
