package com.calnolio.common.ide.nodes.ui.utils;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.configuration.DataContainerDelegate;
import com.calnolio.common.ide.nodes.tasks.TaskNode;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.datacontainer.TaskDataContainer;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.other.Bool;
import ln.base_data.text.Name;

/**
 * A notification point where tasks can be executed, which can also be disabled by the developer.
 */
public interface OptionalTaskDataContainer<T extends OptionalTaskDataContainer & DataContainerDelegate> extends TaskDataContainer {

    /**
     * A list of all notification points which use this feature.
     */
    static List<TaskTiming> BEFORE_AFTER = Arrays.asList(TaskTiming.BEFORE, TaskTiming.AFTER);

    /**
     * Returns the notification point's delegate for the specified {@link TaskTiming}.
     *
     * @param timing the notification point's task timing
     * @return the notification point's delegate
     */
    T getOptionalTaskDelegate(TaskTiming timing);

    /**
     * Returns a collection of {@link TaskTiming TaskTimings} (notification points) which are optionally executable.
     *
     * @return the optionally executable notification points
     */
    Collection<TaskTiming> getSupportedTaskTimings();

    /**
     * Check if the specified notification point is configured.
     *
     * @param timing the notification point's task timing
     * @return if the notification point is configured
     */
    default Bool getOptionalTaskEnabled(TaskTiming timing) {
        // Every default method routes through the delegate for the given timing, so implementors
        // only supply getOptionalTaskDelegate and getSupportedTaskTimings.
        return getOptionalTaskDelegate(timing).getOptionalTaskEnabled(timing);
    }

    /**
     * Marks the specified notification point as configured.
     *
     * @param context  the node editor's context
     * @param timing   the notification point's task timing
     * @param selected if the notification point is configured
     */
    default void setOptionalTaskEnabled(IDEContext context, TaskTiming timing, Bool selected) {
        getOptionalTaskDelegate(timing).setOptionalTaskEnabled(context, timing, selected);
    }

    /**
     * Returns the {@link TaskNode} which will be executed by the specified notification point.
     *
     * @param timing the task timing of the notification point
     * @return the configured task node
     */
    @Override
    default NodeReference<TaskNode> getTask(TaskTiming timing) {
        // The task reference is held per timing, so BEFORE and AFTER each keep their own task.
        return getOptionalTaskDelegate(timing).getTask(timing);
    }

    /**
     * Executes after the main task changed and all notification points can be updated.
     *
     * @param timing  the task timing of the notification point which calls the task
     * @param context the node editor's context
     * @param node    the new task node
     */
    @Override
    default void taskChanged(TaskTiming timing, IDEContext context, TaskNode node) {
        getOptionalTaskDelegate(timing).taskChanged(timing, context, node);
    }

    /**
     * Returns the specified task's parameter value list.
     *
     * @param context the node editor's context
     * @param timing  the task timing of the notification point which calls the task
     * @return a list of the parameters of the task which calls the main task
     */
    @Override
    default List<TaskParameterValue> getTaskParamaterValueList(IDEContext context, TaskTiming timing) {
        return getOptionalTaskDelegate(timing).getTaskParamaterValueList(context, timing);
    }

    /**
     * Executes when list values of the task have changed.
     *
     * @param timing the task timing of the notification point which calls the task
     */
    @Override
    default void taskParameterValueListChanged(TaskTiming timing) {
        getOptionalTaskDelegate(timing).taskParameterValueListChanged(timing);
    }

    /**
     * Returns a map of the specified task's parameters and values.
     *
     * @param timing the task timing of the notification point which calls the task
     * @return a map of the configured task's parameters and values
     */
    @Override
    default Map<Name, Data> getParameterMap(TaskTiming timing) {
        return getOptionalTaskDelegate(timing).getParameterMap(timing);
    }
}
