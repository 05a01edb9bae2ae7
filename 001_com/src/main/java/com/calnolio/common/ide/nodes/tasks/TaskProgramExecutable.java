/*
 * Adapts a single TaskNode to ProgramExecutable, so TaskNode.run can hand it to the program
 * execution dialog. The start task is the node itself, there is no theater node, and the
 * executable's name is the node's name.
 */
package com.calnolio.common.ide.nodes.tasks;

import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.mainclasses.ProgramExecutable;
import com.calnolio.common.ide.nodes.ui.elements.IDETheaterNode;

import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TaskProgramExecutable implements ProgramExecutable {

    private final TaskNode taskNode;

    public TaskProgramExecutable(TaskNode taskNode) {
        this.taskNode = taskNode;
    }

    @Override
    public TaskNode getStartTask(NodeResolver nodeResolver) {
        return taskNode;
    }

    @Nullable
    @Override
    public IDETheaterNode getExecutionTheaterNode(NodeResolver nodeResolver) {
        // A plain task run has no theater to show, so callers must accept null here.
        return null;
    }

    @NotNull
    @Override
    public Data getExecutableName() {
        return taskNode.getNodeName();
    }
}
