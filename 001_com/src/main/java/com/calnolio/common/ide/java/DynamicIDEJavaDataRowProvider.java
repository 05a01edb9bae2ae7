/*
 * Abstract base for dynamically compiled Java that produces rows: init receives the execution
 * context and output row metadata, start gets the output row, cleanup gets a Throwable, and
 * logging is inherited.
 */
package com.calnolio.common.ide.java;

import ln.source.api.DataRowMetaData;
import ln.source.api.OutputDataRow;
import ln.source.api.ScriptExecutionException;

public abstract class DynamicIDEJavaDataRowProvider extends AbstractIDEDynamicJava {

    public abstract void init(IDEJavaExecutionContext context, DataRowMetaData outputMetaData)
            throws ScriptExecutionException;

    public abstract void start(OutputDataRow output) throws ScriptExecutionException;

    public abstract void cleanup(Throwable throwable) throws Exception;

}
