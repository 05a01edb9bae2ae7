/*
 * Starts the task of a ValueChangeTaskable as a parallel script task when a value changes, unless
 * execution is paused. A stack of states that starts with RUNNING is pushed by pause and popped by
 * resume, so pauses can nest. While the top is PAUSED, actions are queued; while it is
 * UNSCHEDULED_PAUSED, they are dropped. When resume brings the stack back to RUNNING, it replays
 * the queue under a temporary RESUMING state. setExecutionPropertiesMap must be called first,
 * because it creates the script engine.
 */
package com.calnolio.common.dom.script.util;

import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.ScriptExecuteTaskAction;
import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.common.dom.script.elements.ScriptEngine;
import com.calnolio.common.dom.script.elements.properties.ValueChangeTaskable;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.ui.UIController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicReference;

public class DefaultValueChangeActionHandler implements ValueChangeActionHandler
{
    // actions requested while paused are remembered until the matching
    // pause(boolean)/resume(DOMVariableDataProvider) calls have completed
    private final List<ValueChangeTaskable> pausedTasks = new ArrayList<>();
    /**
     * Taskables already run during the current resume; a taskable queued twice is run only once.
     */
    private final List<ValueChangeTaskable> executedTasks = new ArrayList<>();

    // a simple Stack holds the internal state, so multiple script parts
    // can cause action scheduling/execution independent of each other.
    private final AtomicReference<Stack<ExecutionState>> stateStack;
    /**
     * Null until setExecutionPropertiesMap is called. Running an action before then throws
     * IllegalStateException, but queuing while paused still works.
     */
    private ScriptEngine scriptEngine;

    public DefaultValueChangeActionHandler()
    {
        Stack<ExecutionState> stack = new Stack<>();
        stack.push(ExecutionState.RUNNING);
        stateStack = new AtomicReference<>(stack);
    }

    @Override
    public void setExecutionPropertiesMap(Map<String, Object> map)
    {
        this.scriptEngine = ScriptEngine.createDefaultScriptEngine(map);
    }

    @Override
    public void executeValueChangeAction(ValueChangeTaskable taskable, DOMVariableDataProvider evalContext)
    {
        ExecutionState state = currentState();
        // RESUMING runs a taskable only if this resume has not run it yet. If the same taskable
        // was queued twice, its second replay finds it in executedTasks and does nothing.
        if (state == ExecutionState.RUNNING || (state == ExecutionState.RESUMING && !executedTasks.contains(taskable)))
        {
            // are we in a state to start a new execution? If so, check the other preconditions
            if (scriptEngine == null)
            {
                throw new IllegalStateException("ValueHandler not initialized yet! Call 'setExecutionPropertiesMap' first!");
            }

            // Tasks not flagged to run on value change, or whose provider's UI root node is not a
            // Script, are skipped without error.
            if (!taskable.isExecuteTaskOnValueChange() || !(evalContext.getUIRootNode() instanceof Script))
            {
                return;
            }

            // Stays null when no UIController is installed, and the task is then started without a
            // UI context.
            UIContext uiContext = null;
            if (UIController.isInstalled())
            {
                uiContext = UIController.getInstance().getCurrentUIContainer().getUIContext();
            }

            Script script = (Script)evalContext.getUIRootNode();
            ScriptExecuteTaskAction.executeParallelTask(uiContext,
                    scriptEngine,
                    script,
                    taskable.getTask(),
                    evalContext,
                    taskable.createExecutionContextEnhancer());
        }
        else if (state == ExecutionState.PAUSED)
        {
            // remember the action and run it on resume
            pausedTasks.add(taskable);
        }
        // all other states are ignored
    }

    @Override
    public void pause(boolean isRunningAsTask)
    {
        Stack<ExecutionState> stack = stateStack.get();
        // A pause from a running task queues later actions; any other pause drops them.
        stack.push(isRunningAsTask ? ExecutionState.PAUSED : ExecutionState.UNSCHEDULED_PAUSED);
    }

    @Override
    public List<DOMNode> resume(DOMVariableDataProvider evalContext)
    {
        Stack<ExecutionState> stack = stateStack.get();
        // Undoes the most recent pause. If the stack becomes empty, RUNNING is pushed back, so a
        // resume without a matching pause leaves the state RUNNING.
        stack.pop();

        if (stack.isEmpty())
        {
            stack.push(ExecutionState.RUNNING);
        }

        // Only the outermost resume replays. After pause(true) twice, the first resume finds
        // PAUSED on top and returns an empty list; the second reaches RUNNING and replays
        // everything queued.
        if (currentState() == ExecutionState.RUNNING)
        {
            stateStack.get().push(ExecutionState.RESUMING);

            // now run all actions that were scheduled while paused
            List<DOMNode> nodes = new ArrayList<>(pausedTasks);
            for (ValueChangeTaskable taskable : pausedTasks)
            {
                executeValueChangeAction(taskable, evalContext);
                executedTasks.add(taskable);
            }

            pausedTasks.clear();
            executedTasks.clear();

            // Removes RESUMING again so later actions run directly.
            stack.pop();
            if (stack.isEmpty())
            {
                stack.push(ExecutionState.RUNNING);
            }
            return nodes;
        }

        return Collections.emptyList();
    }

    private ExecutionState currentState()
    {
        return stateStack.get().peek();
    }

    private enum ExecutionState
    {
        RUNNING,
        PAUSED, UNSCHEDULED_PAUSED,
        RESUMING
    }
}
