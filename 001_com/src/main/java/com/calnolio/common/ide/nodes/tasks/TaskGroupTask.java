/*
 * Runs the child tasks of a task group one after another, in the order of the queue the group node
 * builds. A parameter execution level for the group is opened first and is always closed in the
 * finally block. Inside it, each child is skipped if it is inactive or not executable. Otherwise
 * it is wrapped with its own logger and error handling, run through the context's task execution
 * engine, and its outputs are filled into the current level. The group's own outputs are filled in
 * only after every child has been handled.
 */
package com.calnolio.common.ide.nodes.tasks;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.tasks.parameter.TaskParameterContext;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.Queue;

import ln.base_data.Data;
import ln.base_data.text.TextBlock;
import ln.source.api.ScriptExecutionAbortedException;
import ln.source.api.ScriptExecutionException;

public class TaskGroupTask extends Task {

    private final TaskGroupNode taskGroupNode;
    /**
     * Passed unchanged to each child's createTask.
     */
    private final ClassLoader classLoader;

    public TaskGroupTask(TaskGroupNode taskGroupNode, ProcessLogger logger, ClassLoader classLoader) {
        // The task is named after the group node, e.g. a group called "Import" logs as "Import".
        super(logger, taskGroupNode.getNodeName().stringValue());
        this.taskGroupNode = taskGroupNode;
        this.classLoader = classLoader;
    }

    @Override
    protected void doExecute(IDEExecutionContext context) throws ScriptExecutionException {
        TaskParameterContext taskParameterContext = context.getTaskParameterContext();
        // Paired with finishExecutionLevel at the end of the method, so the level is removed even
        // when a child throws.
        taskParameterContext.addExecutionLevel(taskGroupNode);
        NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();
        // The queue is drained by poll, so each queued node is handled at most once per run.
        Queue<? extends IDENode> taskNodesToExecute = taskGroupNode.getTaskNodesToExecute(nodeResolver);
        try {
            while (!taskNodesToExecute.isEmpty()) {
                // Every queued node must be a TaskNode, or this cast throws ClassCastException.
                TaskNode taskNodeToExecute = (TaskNode) taskNodesToExecute.poll();
                try {
                    if (!taskNodeToExecute.isActivated()) {
                        continue;
                    }

                    if (!taskNodeToExecute.isExecutable(context.getDataProvider(), nodeResolver)) {
                        continue;
                    }
                } catch (UserAbortedException ayex) {
                    // An abort during the activation and executability checks leaves the method
                    // unchanged, while an abort during execution is wrapped at the second catch.
                    throw ayex;
                }
                try {
                    String aTaskName = taskNodeToExecute.getNodeName().toString();
                    // Each child gets its own process logger, titled with the child's node name.
                    ProcessLogger logger = logProcess((Data) TextBlock.safeValueOf(aTaskName));
                    // The child's task and its ErrorHandling, resolved through the context's
                    // resolver, are bundled so the engine runs them together.
                    ErrorHandlingTaskWrapper wrapper = new ErrorHandlingTaskWrapper(logger, taskNodeToExecute.createTask(context, logger, classLoader), taskNodeToExecute.getErrorHandling(context.getExternalAccessManager().getNodeResolver()));
                    context.getTaskExecutionEngine().executeTask(wrapper);
                    // Runs only after executeTask returns, so a child's outputs are collected only
                    // when it completed without throwing.
                    taskParameterContext.getCurrentExecutionLevel().fillOutput(taskNodeToExecute.getTaskParameterHandler(nodeResolver).getOutputParameterList());
                } catch (UserAbortedException ayex) {
                    throw new ScriptExecutionAbortedException(ayex);
                }
            }
            // Skipped if any child threw, because the exception leaves the loop before this line.
            taskParameterContext.getCurrentExecutionLevel().fillOutput(taskGroupNode.getTaskParameterHandler(nodeResolver).getOutputParameterList());
        } finally {
            taskParameterContext.finishExecutionLevel();
        }
    }
}
