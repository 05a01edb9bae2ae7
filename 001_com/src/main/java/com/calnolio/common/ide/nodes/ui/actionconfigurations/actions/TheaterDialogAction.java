/*
 * Opens a dialog for a configured theater node. It resolves the theater through the panel's node
 * resolver and hands the context, panel configuration, theater, a title function and the whole
 * configuration to TheaterDialogOperation.
 */
package com.calnolio.common.ide.nodes.ui.actionconfigurations.actions;

import com.calnolio.common.ide.dashboard.BasicDashboardPanelConfig;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.TheaterDialogConfiguration;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.actions.operations.TheaterDialogOperation;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.actions.operations.TheaterDialogOperationContext;
import com.calnolio.common.ide.nodes.ui.elements.IDETheaterNode;

import java.awt.event.ActionEvent;

import calnolio.api.dashboard.DashboardPanel;
import calnolio.api.dashboard.context.DashboardContext;

import org.jetbrains.annotations.NotNull;

public class TheaterDialogAction extends ConfigurableDashboardAction<TheaterDialogConfiguration> {

	public TheaterDialogAction(@NotNull TheaterDialogConfiguration actionConfiguration,
														 @NotNull DashboardContext dashboardContext) {
		super(actionConfiguration, dashboardContext);
	}

	@Override
	protected void performAction(ActionEvent e) {
		final DashboardContext dashboardContext = getDashboardContext();
		DashboardPanel targetPanel = dashboardContext.getDashboardTargetPanel();
		// The cast gives access to the node resolver, and any panel config other than
		// BasicDashboardPanelConfig throws ClassCastException.
		BasicDashboardPanelConfig panelConfig = (BasicDashboardPanelConfig) targetPanel.getDashboardPanelConfig();
		NodeResolver nodeResolver = panelConfig.getNodeResolver();
		TheaterDialogConfiguration configuration = getActionConfiguration();

		// A resolved node of another type fails this cast with ClassCastException. An unresolved
		// reference yields null and leads to the IllegalStateException below.
		IDETheaterNode theater = (IDETheaterNode) configuration.getTheater().getNode(nodeResolver);
		if (theater != null) {
			// The title lambda captures the resolver, the dashboard context and the configuration.
			// Each time the operation calls it with a type and element, it asks the configuration
			// for a title, reading the data provider and dashboard name at that moment.
			TheaterDialogOperation.execute(new TheaterDialogOperationContext(dashboardContext,
					targetPanel.getDashboardPanelConfig(),
					theater,
					(type, element) -> configuration.getTitle(type, element, nodeResolver, dashboardContext.getDataProvider(), dashboardContext.getDashboardName()),
					configuration));
		} else {
			throw new IllegalStateException("snh: theater node can not be null");
		}
	}
}
