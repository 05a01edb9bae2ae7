/*
 * Extends the shared CSV writer so that its output goes to a file target reached through the
 * container's connection. openWriter must run first: it creates the connector, gets a print writer
 * in the writer's encoding and opens the writer on it. closeWriter later closes that writer and
 * lets the same connector finish.
 */
package com.calnolio.common.dom.script.elements.transformers.csv;

import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.lisa.util.csv.CSVWriter;
import com.calnolio.lisa.util.csv.Data2CSVColumn;

import java.io.PrintWriter;
import java.util.List;

import ln.source.api.ScriptExecutionException;

/**
 *
 * writes the data from the inputconnector into the target connector
 *
 */
public class DOMCSVWriter extends CSVWriter{

    private FileTargetConnector targetConnector;

    public DOMCSVWriter(String newlineString,
                        String separator,
                        String encoding,
                        List<String> columnNames,
                        boolean useColumnNames,
                        boolean useDataTypes,
                        Data2CSVColumn data2CSV){
        super(newlineString, separator, encoding, columnNames, useColumnNames, useDataTypes, data2CSV);
    }

    /**
     * Needs a connection on the container; the connector is kept in a field so closeWriter can
     * finish it.
     */
    void openWriter(PipelineEntryElement element,
                           ScriptExecutionContext script,
                           CSVTransformerContainer fileContainer, FileTargetContainer fileTargetContainer) throws ScriptExecutionException {
            //init the target connector
            targetConnector = fileContainer.getConnection().createFileTargetConnector(element,script);

            //open the writer
            PrintWriter targetWriter = targetConnector.createPrintWriter(element, script,fileTargetContainer,getEncoding());

            openToWrite(targetWriter);
    }


    /**
     * The delegate writer is closed before finishExecution, so the connector finishes only after
     * all output is written.
     */
    void closeWriter() throws ScriptExecutionException{
        //close the writer
        super.closeDelegateWriter();

        targetConnector.finishExecution();
    }

}
