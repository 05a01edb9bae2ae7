package calnolio.api.dashboard.fidataaccess.engines.valueimport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.calnolio.lisa.datawrapper.data.OutputDataRow;

import calnolio.api.dashboard.fidataaccess.engines.ExecutionEngine;

import ln.base_data.Data;
import ln.source.api.ScriptExecutionException;

/**
 * Stands in for the framework type {@code calnolio.api.dashboard.fidataaccess.engines.valueimport.LNScriptParserEngine}:
 * a value import of the FI data model server run by a program: the program's import steps hand it the value rows and
 * the element attribute rows; it keeps each as a map of column name to value, for the server to take.
 */
public class LNScriptParserEngine extends ExecutionEngine {
	private final List<Map<String, Data>> valueRows = new ArrayList<>();
	private final List<Map<String, Data>> attributeRows = new ArrayList<>();

	/** A row of values to import. */
	public void handleValueRow(OutputDataRow row) throws ScriptExecutionException {
		valueRows.add(copy(row));
	}

	/** A row of element attributes to import. */
	public void handleAttributeRow(OutputDataRow row) throws ScriptExecutionException {
		attributeRows.add(copy(row));
	}

	private static Map<String, Data> copy(OutputDataRow row) {
		Map<String, Data> values = new LinkedHashMap<>();
		for (int i = 0; i < row.getMetaData().getColumnCount(); i++) {
			values.put(row.getMetaData().getColumnName(i), row.getData(i));
		}
		return values;
	}

	public List<Map<String, Data>> getValueRows() {
		return Collections.unmodifiableList(valueRows);
	}

	public List<Map<String, Data>> getAttributeRows() {
		return Collections.unmodifiableList(attributeRows);
	}
}
