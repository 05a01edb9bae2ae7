/*
 * Shows a configured scene on a stage. It resolves the scene node through the target panel's node
 * resolver and asks the configuration's stage delegate for the stage. It then passes both, with
 * the history type and clear-history flag, to PerformSceneOperation.
 */
package com.calnolio.common.ide.nodes.ui.actionconfigurations.actions;

import com.calnolio.common.ide.dashboard.BasicDashboardPanelConfig;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.PerformSceneActionConfiguration;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.actions.operations.PerformSceneOperation;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.actions.operations.PerformSceneOperationContext;
import com.calnolio.common.ide.nodes.ui.elements.SceneNode;

import java.awt.event.ActionEvent;

import calnolio.api.dashboard.SwingDashboardComponent;
import calnolio.api.dashboard.context.DashboardContext;

import org.jetbrains.annotations.NotNull;

public class PerformSceneAction extends ConfigurableDashboardAction<PerformSceneActionConfiguration> {
	/**
	 * Handed to the stage delegate when it resolves which stage the scene is shown on.
	 */
	private final SwingDashboardComponent component;


	public PerformSceneAction(@NotNull PerformSceneActionConfiguration actionConfiguration,
														@NotNull DashboardContext dashboardContext,
														SwingDashboardComponent component) {
		super(actionConfiguration, dashboardContext);
		this.component = component;
	}

	@Override
	protected void performAction(ActionEvent e) {

		// The panel configuration is cast to BasicDashboardPanelConfig to reach its NodeResolver,
		// so any other config type throws ClassCastException.
		BasicDashboardPanelConfig panelConfig = (BasicDashboardPanelConfig) getDashboardContext().getDashboardTargetPanel()
				.getDashboardPanelConfig();
		NodeResolver nodeResolver = panelConfig.getNodeResolver();

		SceneNode scene = getActionConfiguration().getScene().getNode(nodeResolver);
		// A scene reference that resolves to no node throws IllegalStateException instead of
		// running the operation. The base class then skips the AFTER task as well.
		if (scene != null) {
			PerformSceneOperation.execute(new PerformSceneOperationContext(getDashboardContext(),
					scene,
					getActionConfiguration().getStageDelegate(),
					getActionConfiguration().getStageDelegate().getStage(getDashboardContext(), nodeResolver, component),
					getActionConfiguration().getHistoryType(),
					getActionConfiguration().getClearHistoryFlag().booleanValue()));
		} else {
			throw new IllegalStateException("scene must not be null");
		}
	}
}
