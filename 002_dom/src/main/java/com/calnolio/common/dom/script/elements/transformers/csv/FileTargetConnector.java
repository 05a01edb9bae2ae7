package com.calnolio.common.dom.script.elements.transformers.csv;

import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.OutputStream;
import java.io.PrintWriter;

import ln.source.api.ScriptExecutionException;

/**
 *
 * the FileTargetConnectors are a part of the DOM CSV files and connect to the corresponding target type
 *
 * The connectors are responsable of creating the corresponging writer and may be used to print specific values in addition
 * to the standard log
 *
 */
public interface FileTargetConnector<E extends FileTargetContainer> {

    /**
     *
     * get the writer to the data file
     * the data file is interpreted in the given encoding type
     *
     * @return
     *      a writer to the data file
     */
    PrintWriter createPrintWriter(PipelineEntryElement element,
                                  ScriptExecutionContext script,
                                  E fileTargetContainer,
                                  String encoding) throws ScriptExecutionException;



    /**
     *
     * in some cases, we also want to write data to the output. Such a method exists in this interface
     *
     * @param script
     *      the current script to access application objects
     *
     * @throws ScriptExecutionException
     *      if the writing was not possible due to some script error
     */
    OutputStream createOutputStream(
            PipelineEntryElement element,
            ScriptExecutionContext script,
            E fileTargetContainer)
                throws ScriptExecutionException;


    /**
     * finish the connector's business after the actual write (or delete) load call is
     * finished
     *
     * @throws ScriptExecutionException
     */
    void finishExecution() throws ScriptExecutionException;

    /**
     * log certain parameters of the connector
     *
     * @throws ScriptExecutionException
     */
    void logDebugDetails(
            PipelineEntryElement element,
            ScriptExecutionContext script,
            ProcessLogger log,
            E fileTargetContainer)
                throws ScriptExecutionException;


}
