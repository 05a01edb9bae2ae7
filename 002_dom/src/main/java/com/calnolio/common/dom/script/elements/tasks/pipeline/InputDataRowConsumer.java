package com.calnolio.common.dom.script.elements.tasks.pipeline;

import com.calnolio.lisa.datawrapper.data.InputDataRow;

import ln.source.api.ScriptExecutionException;

/**
 * Callback interface for consuming input data rows.
 */
public interface InputDataRowConsumer {

    /**
     * Consumes an input data row.
     * @param inputDataRow the current input data row.
     * @throws ScriptExecutionException if an error occurs.
     */
    void consume(InputDataRow inputDataRow) throws ScriptExecutionException;

}
