package calnolio.api.dashboard.fidataaccess.engines.valueimport;

import com.calnolio.lisa.datawrapper.data.OutputDataRow;

import calnolio.api.dashboard.fidataaccess.engines.ExecutionEngine;

import ln.source.api.ScriptExecutionException;

/**
 * Stands in for the framework type {@code calnolio.api.dashboard.fidataaccess.engines.valueimport.LNScriptParserEngine}:
 * a value import of the FI data model server run by a program: the program's import steps hand it the value rows and
 * the element attribute rows.
 */
public class LNScriptParserEngine extends ExecutionEngine {
	/** A row of values to import. */
	public void handleValueRow(OutputDataRow row) throws ScriptExecutionException {
	}

	/** A row of element attributes to import. */
	public void handleAttributeRow(OutputDataRow row) throws ScriptExecutionException {
	}
}
