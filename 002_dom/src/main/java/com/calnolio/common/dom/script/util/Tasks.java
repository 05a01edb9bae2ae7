package com.calnolio.common.dom.script.util;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.tasks.ExecutionLevel;
import com.calnolio.common.dom.script.elements.tasks.TaskableElement;
import com.calnolio.common.dom.script.elements.tasks.parameter.TaskParameter;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ln.base_data.InvalidDataException;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Name;
import ln.source.api.IllegalDataException;
import ln.source.api.ScriptExecutionException;

/**
 * The tasks of a script by name, for running a task from Java code. A task is found by its
 * element ID (as generated code names it) or by its name; the script forgets this registry
 * ({@link Script#clearTasks()}) when a task is added, renamed, moved or removed.
 */
public class Tasks {

	private final Script script;
	/** the tasks by encoded element ID and by name; built on first use */
	private Map<String, TaskableElement> tasks;

	public Tasks(Script script) {
		this.script = script;
	}

	/**
	 * Runs the task on a new execution level: the arguments are the values of its input
	 * parameters, in their order, converted to the parameters' types.
	 *
	 * @return the values of the task's output parameters after the run, in their order
	 */
	public Object[] executeTask(String taskName, ProcessLogger processLogger, ScriptExecutionContext context, Object... arguments)
	        throws ScriptExecutionException {
		// The lookup key may be a task's encoded element ID or its name; both share one map, built
		// on first use.
		TaskableElement task = getTasks().get(taskName);
		if (task == null) {
			throw new IllegalDataException(UIText.textDE("Die Aufgabe '%1' gibt es nicht!").param("%1", Name.safeValueOf(taskName)).build());
		}
		if (!task.isActivated()) {
			throw new ScriptExecutionException(UIText.textDE("Die Aufgabe '%1' ist deaktiviert!").param("%1", Name.safeValueOf(task.toString())).build());
		}
		List<TaskParameter> inputParameters = task.getTaskParameterHandler().getInputParameter();
		// A null argument array counts as no arguments. Fewer arguments than input parameters is
		// allowed; only the first inputs.length parameters are set.
		Object[] inputs = arguments == null ? new Object[0] : arguments;
		// Surplus arguments are rejected before the execution level is added, so a failed check
		// leaves the context unchanged.
		if (inputs.length > inputParameters.size()) {
			throw new IllegalDataException(UIText.textDE("Die Aufgabe '%1' hat nur %2 Eingabeparameter!").param("%1", Name.safeValueOf(task.toString()))
			        .param("%2", inputParameters.size()).build());
		}

		// From here on the finally block always removes the level again, also when a value does
		// not convert or the task throws.
		context.addExecutionLevel(task);
		try {
			ExecutionLevel level = context.getCurrentExecutionLevel();
			for (int i = 0; i < inputs.length; i++) {
				TaskParameter parameter = inputParameters.get(i);
				try {
					// Arguments are matched to input parameters by position, not by name.
					level.setParameter(parameter.getName(), DataUtil.convertValue(parameter.getDataTypeBuilder().getDataType(), inputs[i]));
				} catch (InvalidDataException e) {
					throw new IllegalDataException(UIText.textDE("Der Wert für den Parameter '%1' passt nicht zu dessen Datentyp!")
					        .param("%1", Name.safeValueOf(parameter.getName())).build(), e);
				}
			}

			task.createTask(context, processLogger).execute(context);

			List<TaskParameter> outputParameters = task.getTaskParameterHandler().getOutputParameter();
			// Output values are read from the level only after fillOutput has run for the output
			// parameters.
			level.fillOutput(outputParameters);
			Object[] outputs = new Object[outputParameters.size()];
			for (int i = 0; i < outputs.length; i++) {
				TaskParameter parameter = outputParameters.get(i);
				UserDefinedDataType type = parameter.getDataTypeBuilder().getDataType();
				outputs[i] = DataUtil.getJavaObject(level.getParameter(parameter.getName(), type));
			}
			return outputs;
		} finally {
			context.finishExecutionLevel();
		}
	}

	private Map<String, TaskableElement> getTasks() {
		if (tasks == null) {
			tasks = new HashMap<>();
			Iterator<AbstractDOMNode> iterator = script.getTaskRoot().getTreeIterator();
			while (iterator.hasNext()) {
				AbstractDOMNode node = iterator.next();
				if (node instanceof TaskableElement) {
					// The ID entry is always put; the name entry is put only if the name is still
					// free.
					tasks.put(node.getElementID().encode(), (TaskableElement) node);
					// With tasks of the same name, the first in the tree is found.
					tasks.putIfAbsent(node.toString(), (TaskableElement) node);
				}
			}
		}
		return tasks;
	}
}
