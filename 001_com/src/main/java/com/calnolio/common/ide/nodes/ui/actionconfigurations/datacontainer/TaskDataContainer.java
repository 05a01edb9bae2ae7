/*
 * Describes configurations that reference a task node for each TaskTiming, each timing with its
 * own parameter values and parameter map. Implementers also receive callbacks when the task or its
 * parameter list changes.
 */
package com.calnolio.common.ide.nodes.ui.actionconfigurations.datacontainer;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.tasks.TaskNode;
import com.calnolio.common.ide.nodes.ui.utils.TaskParameterValue;
import com.calnolio.common.ide.nodes.ui.utils.TaskTiming;
import com.calnolio.common.ide.nodes.util.NodeClassSet;

import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.text.Name;

public interface TaskDataContainer extends IDENodeListener
{
	NodeClassSet SUPPORTED_NODE_CLASSES = NodeClassSet.of(TaskNode.class);

	NodeReference<TaskNode> getTask(TaskTiming timing);

	void taskChanged(TaskTiming timing, IDEContext context, TaskNode task);

	List<TaskParameterValue> getTaskParamaterValueList(IDEContext context, TaskTiming timing);

	void taskParameterValueListChanged(TaskTiming timing);

	Map<Name, Data> getParameterMap(TaskTiming timing);
}
