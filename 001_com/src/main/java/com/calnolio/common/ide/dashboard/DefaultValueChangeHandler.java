package com.calnolio.common.ide.dashboard;

import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.tasks.TaskNode;
import com.calnolio.common.ide.nodes.util.IDETaskUtil;
import com.calnolio.lisa.ui.UIContext;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Value change handler of a program run: the task configured for a value change is executed in the run's execution
 * context; failures are shown in the log dialog.
 */
public class DefaultValueChangeHandler extends AbstractValueChangeHandler {

    /**
     * May be null, so tasks can run without a UI.
     */
    @Nullable
    private final UIContext uiContext;
    private final IDEExecutionContext executionContext;

    public DefaultValueChangeHandler(@Nullable UIContext uiContext, @NotNull IDEExecutionContext executionContext,
                                     @NotNull AbstractIDEMapBasedDelegatingDataProvider dataProvider) {
        super(dataProvider);
        this.uiContext = uiContext;
        this.executionContext = executionContext;
    }

    @Override
    protected void executeTask(@NotNull AbstractIDEDashboardDataProvider dataProvider, @NotNull NodeReference<TaskNode> reference) {
        // The reference is resolved only when the task runs; if the task node is gone, nothing is
        // executed.
        TaskNode task = reference.getNode(dataProvider.getNodeResolver());
        if (task != null) {
            // The task runs in the run's execution context with no parameters (an empty map).
            IDETaskUtil.executeTask(uiContext, (exception, logElement) -> true, task, executionContext, Collections.emptyMap());
        }
    }
}
