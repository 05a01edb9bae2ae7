/*
 * Opens the URL held in the configuration through OpenURLOperation, between the optional BEFORE
 * and AFTER tasks.
 */
package com.calnolio.common.ide.nodes.ui.visuals.configuration.actionconfiguration.commands;

import com.calnolio.common.ide.nodes.ui.actionconfigurations.OpenURLActionConfiguration;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.actions.operations.OpenURLOperation;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.actions.operations.OpenURLOperationContext;

import ln.ui_visual.action.ActionContext;

import calnolio.api.dashboard.context.DashboardContext;

/**
 * Opens the configured URL.
 * <p>
 */
public class OpenURLCommand extends AbstractActionEventHandler {
    private final OpenURLActionConfiguration urlConfiguration;

    public OpenURLCommand(OpenURLActionConfiguration actionConfiguration, DashboardContext dashboardContext) {
        super(dashboardContext, actionConfiguration);
        this.urlConfiguration = actionConfiguration;
    }

    @Override
    protected void doExecute(ActionContext context) {
        // The URL is read from the configuration on each execution, so a later change to it is
        // picked up.
        OpenURLOperation.execute(new OpenURLOperationContext(getDashboardContext(), urlConfiguration.getURL().stringValue()));
    }
}
