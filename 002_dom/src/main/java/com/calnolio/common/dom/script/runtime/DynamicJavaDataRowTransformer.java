/*
 * Contract for dynamic Java code that turns input rows into output rows. init gets separate input
 * and output column metadata, transform handles one input row into an output row, flush writes
 * output without an input row, and cleanup receives a Throwable.
 */
package com.calnolio.common.dom.script.runtime;

import com.calnolio.common.dom.script.api.ScriptExecutionContext;

import ln.source.api.DataRowMetaData;
import ln.source.api.InputDataRow;
import ln.source.api.OutputDataRow;
import ln.source.api.ScriptExecutionException;

/**
 * Abstract base class for Dynamic Java data row transformers.
 */
public abstract class DynamicJavaDataRowTransformer extends AbstractDOMDynamicJava {

    public abstract void init(ScriptExecutionContext context, DataRowMetaData columnMetaDataInput,
                         DataRowMetaData columnMetaDataOutput)
    throws ScriptExecutionException;

    public abstract void transform(InputDataRow input, OutputDataRow output)
    throws ScriptExecutionException;

    public abstract void flush(OutputDataRow output) throws ScriptExecutionException;

    public abstract void cleanup(Throwable t) throws Exception;
}
