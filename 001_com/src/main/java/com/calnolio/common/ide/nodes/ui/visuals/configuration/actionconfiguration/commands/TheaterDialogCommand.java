/*
 * Opens a theater dialog when the configured action fires. It resolves the configured theater node
 * with the target panel's node resolver, then passes it to TheaterDialogOperation together with
 * the dashboard context, the panel configuration, the action configuration and a title supplier.
 */
package com.calnolio.common.ide.nodes.ui.visuals.configuration.actionconfiguration.commands;

import com.calnolio.common.ide.dashboard.BasicDashboardPanelConfig;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.ui.IDETheater;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.TheaterDialogConfiguration;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.actions.operations.TheaterDialogOperation;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.actions.operations.TheaterDialogOperationContext;

import ln.ui_visual.action.ActionContext;

import calnolio.api.dashboard.DashboardPanel;
import calnolio.api.dashboard.context.DashboardContext;

import org.jetbrains.annotations.NotNull;

public class TheaterDialogCommand extends AbstractActionEventHandler {
    @NotNull
    private final TheaterDialogConfiguration configuration;

    public TheaterDialogCommand(@NotNull TheaterDialogConfiguration configuration, @NotNull DashboardContext dashboardContext) {
        super(dashboardContext, configuration);
        this.configuration = configuration;
    }

    @Override
    protected void doExecute(ActionContext context) {
        DashboardPanel targetPanel = getDashboardContext().getDashboardTargetPanel();
        // The panel configuration must be a BasicDashboardPanelConfig, or this cast throws
        // ClassCastException. The resolver obtained here is used both for the theater lookup and
        // inside the title lambda below.
        NodeResolver nodeResolver = ((BasicDashboardPanelConfig) targetPanel.getDashboardPanelConfig()).getNodeResolver();
        IDETheater theater = this.configuration.getTheater().getNode(nodeResolver);
        // If the theater reference cannot be resolved, the action stops with an
        // IllegalStateException before any dialog work starts.
        if (theater == null) {
            throw new IllegalStateException("snh: theater node can not be null");
        }
        // The lambda body runs only when the operation asks for a title, so it reads the
        // dashboard's data provider and name at that moment.
        TheaterDialogOperation.execute(new TheaterDialogOperationContext(getDashboardContext(), targetPanel.getDashboardPanelConfig(), theater, (textType, node) -> {
            return this.configuration.getTitle(textType, node, nodeResolver, getDashboardContext().getDataProvider(), getDashboardContext().getDashboardName());
        }, this.configuration));
    }
}
