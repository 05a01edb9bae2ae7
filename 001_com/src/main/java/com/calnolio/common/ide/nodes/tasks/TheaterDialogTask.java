/*
 * Runs a theater dialog task. It resolves the configured theater, builds a dashboard panel
 * configuration from the theater's project and stage node, and shows the dialog through
 * TheaterDialogOperation. While the dialog runs, a top-level parameter execution level is open.
 * For a modal dialog the task execution thread is also park-locked. Both are released in a finally
 * block, so failure in the dialog still unparks and closes the level.
 */
package com.calnolio.common.ide.nodes.tasks;

import com.calnolio.common.ide.dashboard.ExecutionDashboardPanelConfig;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.ui.IDETheater;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.TheaterDialogConfiguration;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.actions.operations.TheaterDialogOperation;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.actions.operations.TheaterDialogOperationContext;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import calnolio.api.dashboard.context.DashboardContext;

import org.jetbrains.annotations.NotNull;

public class TheaterDialogTask extends DashboardTask {

    /**
     * The configuration object taken from the node when the task is created; it supplies the
     * theater reference, modality and title.
     */
    private final TheaterDialogConfiguration dialogConfiguration;

    TheaterDialogTask(ProcessLogger logger, TheaterDialogTaskNode theaterDialogTaskNode) {
        super(logger, theaterDialogTaskNode.getNodeName().stringValue());
        this.dialogConfiguration = theaterDialogTaskNode.getNodeConfiguration();
    }

    @Override
    protected void doExecute(IDEExecutionContext context, @NotNull DashboardContext dashboardContext) {
        NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();
        IDETheater theater = dialogConfiguration.getTheater().getNode(nodeResolver);

        // A null theater cannot be turned into a panel configuration, so execution stops with
        // IllegalStateException.
        if (theater == null) {
            throw new IllegalStateException("snh - theater node can not be null");
        }

        // The panel is keyed by the UUID of the theater's children stage node, resolved with the
        // same resolver as the theater.
        ExecutionDashboardPanelConfig panelConfig = new ExecutionDashboardPanelConfig(((AbstractIDENode) theater).getProjectNode(), nodeResolver, context, theater.getChildrenStageNode(nodeResolver).getUUID());

        int parkLockId;

        try {
            // Opens the level that the finally block closes; when isModalDialog is false, no park
            // lock is taken and the id stays 0, and this 0 is still handed to unparkLock later.
            context.getTaskParameterContext().addTopLevelExecutionLevel();
            //Park the task execution thread if the dialog is modal.
            parkLockId = dialogConfiguration.isModalDialog().isFalse() ? 0 : context.getTaskExecutionEngine().parkLock();
        } catch (IllegalStateException e) {
            // Rethrows the same IllegalStateException object.
            throw rethrowUnchanged(e);
        }
        try {
            // The title is not fixed here: the lambda asks the configuration for it by text type
            // and element each time the operation requests it.
            TheaterDialogOperation.execute(new TheaterDialogOperationContext(dashboardContext, panelConfig, theater,
                    (type, element) -> dialogConfiguration.getTitle(type, element, nodeResolver, context.getDataProvider(),
                            context.getDashboardHandler().getDashboardName()), dialogConfiguration));
        } finally {
            // Runs on success and failure alike, releasing the park lock before the parameter
            // level is closed.
            context.getTaskExecutionEngine().unparkLock(parkLockId);
            context.getTaskParameterContext().finishExecutionLevel();
        }
    }

    private static IllegalStateException rethrowUnchanged(IllegalStateException e) {
        return e;
    }
}
