/*
 * Wraps a default execution context enhancer, delegating context setup to it, and when execution
 * finishes compares the wrapped task's output parameters with a map of expected values by name.
 * The result is kept in a flag that callers read through isConditionValid after finishExecution
 * has run.
 */
package com.calnolio.common.dom.dashboard.elements.ui;

import com.calnolio.common.dom.script.elements.ExecutionContextEnhancer;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.tasks.parameter.TaskParameter;
import com.calnolio.common.dom.script.elements.transformers.DefaultExecutionContextEnhancer;

import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_util.Util;

public class ConditionalContextEnhancer implements ExecutionContextEnhancer
{

	private final DefaultExecutionContextEnhancer enhancer;

	private boolean conditionValid = false;

	private final Map<String, Data> expectedValues;

	public ConditionalContextEnhancer(DefaultExecutionContextEnhancer enhancer, Map<String, Data> expectedValues)
	{
		super();
		this.enhancer = enhancer;
		this.expectedValues = expectedValues;
	}

	@Override
	public void enhanceContext(ScriptExecutionContext context)
	{
		enhancer.enhanceContext(context);
	}

	@Override
	public void finishExecution(ScriptExecutionContext context)
	{
		// Reset to true on each run, so a run in which no output parameter name appears in the
		// expected map counts as valid.
		conditionValid = true;

		List<TaskParameter> outputParameter =
			enhancer.getTask().getTaskParameterHandler().getOutputParameter();
		// The output parameters are passed to fillOutput on the current execution level before any
		// of them is read back below.
		context.getCurrentExecutionLevel().fillOutput(outputParameter);

		for (TaskParameter param : outputParameter)
		{
			if (expectedValues.containsKey(param.getName()))
			{
				Data expectedValue = expectedValues.get(param.getName());
				Data actualValue =
					context
						.getCurrentExecutionLevel()
						.getParameter(param.getName(), param.getDataTypeBuilder().getDataType());

				// Once false the flag stays false; a missing (null) actual value also fails.
				// Example: expected {a=1}, outputs a=1 and b=2 gives true; a=2 gives false.
				conditionValid =
					actualValue != null && conditionValid && Util.equals(expectedValue, actualValue);
			}
		}

		// The wrapped enhancer finishes only after the check, while the current level still holds
		// the output values.
		enhancer.finishExecution(context);
	}

	public boolean isConditionValid()
	{
		return conditionValid;
	}

}
