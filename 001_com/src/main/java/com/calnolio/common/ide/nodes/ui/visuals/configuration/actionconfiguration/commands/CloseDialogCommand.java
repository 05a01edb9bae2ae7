/*
 * Hides the dialog that hosts the triggering visual, running between the configuration's optional
 * BEFORE and AFTER tasks.
 */
package com.calnolio.common.ide.nodes.ui.visuals.configuration.actionconfiguration.commands;

import com.calnolio.common.ide.nodes.ui.actionconfigurations.CloseDialogActionConfiguration;

import ln.ui_node.window.master.UIDialog;
import ln.ui_visual.action.ActionContext;

import calnolio.api.dashboard.context.DashboardContext;

/**
 * Closes the dialog in which this action is used.
 * <p>
 */
public class CloseDialogCommand extends AbstractActionEventHandler {

    public CloseDialogCommand(CloseDialogActionConfiguration actionConfiguration, DashboardContext dashboardContext) {
        super(dashboardContext, actionConfiguration);
    }

    @Override
    public void doExecute(ActionContext context) {
        // If the action's window is not a UIDialog, this step does nothing, but the surrounding
        // optional tasks still run.
        if (context.getWindow() instanceof UIDialog) {
            ((UIDialog) context.getWindow()).hide();
        }
    }
}
