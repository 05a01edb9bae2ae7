package com.calnolio.common.dom.script.elements.transformers;

import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.widgets.processlogger.DelegatingProcessLogger;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import ln.source.api.ScriptExecutionException;

import org.jetbrains.annotations.Nullable;

/**
 * Base class for transformation of pipeline data rows. It allows the interception of all pipeline operations and
 * to manipulate the data.
 */
public abstract class DataRowTransformer extends DelegatingProcessLogger {

    /**
     * Constructor
     * 
     * @param logger the logger to pass log messages to
     */
    protected DataRowTransformer(ProcessLogger logger) {
        super(logger);
    }

    /**
     * Initializes the data row transformer. During this initialization the meta data can be checked and necessary
     * operations like the opening of writer connections can be implemented
     * 
     * @param context the script execution context
     * @param sourceMetaData the source meta data
     * @param targetMetaData the target meta data
     * @throws ScriptExecutionException if an error occurs during execution
     */
    public abstract void init(ScriptExecutionContext context, DataRowMetaData sourceMetaData,
            DataRowMetaData targetMetaData) throws ScriptExecutionException;

    /**
     * Transform a source data row to an output data row.
     *
     * @param input input data row
     * @param output output data row
     * @throws ScriptExecutionException if an error occurs during execution
     */
    public abstract void transform(InputDataRow input, OutputDataRow output) throws ScriptExecutionException;
    
    /**
     * Flush the transformer. A transformer may no op for this method.
     * 
     * @param outputDataRow the output data row to execute the final operation
     * @throws ScriptExecutionException if an error occurs during execution
     */
    public abstract void flush(OutputDataRow outputDataRow) throws ScriptExecutionException;

    /**
     * Clean up the resources of the transformer. In case of an exception, the value has to be non null
     *
     * @param t the exception during the script execution
     * @throws Exception if another unexpected exception occurs during closing the transformer
     */
    public abstract void cleanup(@Nullable Throwable t) throws Exception;
}
