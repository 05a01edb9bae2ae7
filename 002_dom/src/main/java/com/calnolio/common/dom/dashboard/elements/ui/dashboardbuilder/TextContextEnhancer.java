/*
 * Execution-context enhancer that forwards to a DefaultExecutionContextEnhancer. When the script
 * finishes, it records every VarChar output parameter under its name. SecurityCheckedAction reads
 * the collected map after the task to build its confirmation text.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder;

import com.calnolio.common.dom.script.elements.ExecutionContextEnhancer;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.tasks.parameter.TaskParameter;
import com.calnolio.common.dom.script.elements.transformers.DefaultExecutionContextEnhancer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.text.VarChar;

public class TextContextEnhancer implements ExecutionContextEnhancer {

	private final DefaultExecutionContextEnhancer enhancer;
	/**
	 * Filled only in finishExecution; the same map object is returned to callers, and a later run
	 * overwrites entries that share a name.
	 */
	private final Map<String, VarChar> stringResults = new HashMap<>();

	public TextContextEnhancer(DefaultExecutionContextEnhancer enhancer) {
		this.enhancer = enhancer;
	}

	@Override
	public void enhanceContext(ScriptExecutionContext context) {
		enhancer.enhanceContext(context);
	}

	@Override
	public void finishExecution(ScriptExecutionContext context) {
		List outputParameter = enhancer.getTask().getTaskParameterHandler().getOutputParameter();
		// Outputs are filled into the current execution level before they are read, and the
		// delegate's finish runs only afterward.
		context.getCurrentExecutionLevel().fillOutput(outputParameter);
		for (Object o : outputParameter) {
			TaskParameter p = (TaskParameter) o;
			Data parameter = context.getCurrentExecutionLevel().getParameter(p.getName(), p.getDataTypeBuilder().getDataType());
			// Outputs that are not VarChar, including null values, are not recorded.
			if (parameter instanceof VarChar) {
				stringResults.put(p.getName(), (VarChar) parameter);
			}
		}
		enhancer.finishExecution(context);
	}

	public Map<String, VarChar> getStringResultMap() {
		return stringResults;
	}
}
