/*
 * Opens the configured URL by passing its string value and the dashboard context to
 * OpenURLOperation through an OpenURLOperationContext.
 */
package com.calnolio.common.ide.nodes.ui.actionconfigurations.actions;

import com.calnolio.common.ide.nodes.ui.actionconfigurations.OpenURLActionConfiguration;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.actions.operations.OpenURLOperation;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.actions.operations.OpenURLOperationContext;

import java.awt.event.ActionEvent;

import calnolio.api.dashboard.context.DashboardContext;

public class OpenURLAction extends ConfigurableDashboardAction<OpenURLActionConfiguration> {

	public OpenURLAction(OpenURLActionConfiguration configuration, DashboardContext context) {
		super(configuration, context);
	}

	@Override
	protected void performAction(ActionEvent e) {
		// The URL is read from the configuration each time the action fires, not when the action
		// is constructed.
		OpenURLOperation.execute(new OpenURLOperationContext(getDashboardContext(), getActionConfiguration().getURL().stringValue()));
	}
}
