/*
 * Value change handler for the preview that keeps all inherited behaviour but does nothing when
 * asked to run a task.
 */
package com.calnolio.common.ide.dashboard;

import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.tasks.TaskNode;

import org.jetbrains.annotations.NotNull;

public class PreviewValueChangeHandler extends AbstractValueChangeHandler {
    public PreviewValueChangeHandler(AbstractIDEDashboardDataProvider dataProvider) {
        super(dataProvider);
    }

    @Override
    protected void executeTask(@NotNull AbstractIDEDashboardDataProvider dataProvider, @NotNull NodeReference<TaskNode> reference) {
        // Tasks are not executed in the preview.
    }
}
