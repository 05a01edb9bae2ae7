/*
 * Abstract base for dynamically compiled Java that transforms rows: init receives the execution
 * context plus input and output row metadata, transform gets one input and one output row, flush
 * gets the output row, cleanup gets a Throwable.
 */
package com.calnolio.common.ide.java;

import ln.source.api.DataRowMetaData;
import ln.source.api.InputDataRow;
import ln.source.api.OutputDataRow;
import ln.source.api.ScriptExecutionException;

public abstract class DynamicIDEJavaDataRowTransformer extends AbstractIDEDynamicJava {

    public abstract void init(IDEJavaExecutionContext context, DataRowMetaData inputMetaData,
            DataRowMetaData outputMetaData) throws ScriptExecutionException;

    public abstract void transform(InputDataRow input, OutputDataRow output) throws ScriptExecutionException;

    public abstract void flush(OutputDataRow output) throws ScriptExecutionException;

    public abstract void cleanup(Throwable throwable) throws Exception;

}
