/*
 * Contract for dynamic Java code that produces rows. init receives the execution context and
 * column metadata, start writes to an output row, and cleanup receives a Throwable and may throw
 * any exception.
 */
package com.calnolio.common.dom.script.runtime;

import com.calnolio.common.dom.script.api.ScriptExecutionContext;

import ln.source.api.DataRowMetaData;
import ln.source.api.OutputDataRow;
import ln.source.api.ScriptExecutionException;

/**
 * Abstract base class for Dynamic Java data row providers.
 */
public abstract class DynamicJavaDataRowProvider extends AbstractDOMDynamicJava {

    public abstract void init(ScriptExecutionContext context, DataRowMetaData columnMetaData)
    throws ScriptExecutionException;

    public abstract void start(OutputDataRow outputRow) throws ScriptExecutionException;

    public abstract void cleanup(Throwable t) throws Exception;
}
