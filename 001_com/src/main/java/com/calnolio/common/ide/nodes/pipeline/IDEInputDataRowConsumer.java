/*
 * Receives input data rows one by one; handling a row may throw a script execution error.
 */
package com.calnolio.common.ide.nodes.pipeline;

import com.calnolio.lisa.datawrapper.data.InputDataRow;

import ln.source.api.ScriptExecutionException;

public interface IDEInputDataRowConsumer {

    void consume(InputDataRow debugInputDataRow) throws ScriptExecutionException;
}
