/*
 * Dashboard task that switches the dashboard to a configured scene. The constructor copies the
 * node's name and its PerformSceneActionConfiguration. At run time the scene is resolved through
 * the target panel's node resolver, and PerformSceneOperation runs with the configured stage
 * delegate, history type and clear-history flag.
 */
package com.calnolio.common.ide.nodes.tasks;

import com.calnolio.common.ide.dashboard.BasicDashboardPanelConfig;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.PerformSceneActionConfiguration;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.actions.operations.PerformSceneOperation;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.actions.operations.PerformSceneOperationContext;
import com.calnolio.common.ide.nodes.ui.elements.SceneNode;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import calnolio.api.dashboard.context.DashboardContext;

import org.jetbrains.annotations.NotNull;

public class PerformSceneTask extends DashboardTask {

	private final PerformSceneActionConfiguration actionConfiguration;

	/**
	 * Creates a new task
	 *
	 * @param processLogger  the process logger to write to.
	 */
	protected PerformSceneTask(ProcessLogger processLogger, PerformSceneTaskNode performSceneTaskNode) {
		super(processLogger, performSceneTaskNode.getNodeName().stringValue());
		// The configuration object is taken when the task is built, so every run uses this
		// instance.
		actionConfiguration = performSceneTaskNode.getNodeConfiguration();
	}

	@Override
	protected void doExecute(IDEExecutionContext context, @NotNull DashboardContext dashboardContext) {
		// Assumes the target panel's config is a BasicDashboardPanelConfig; any other config type
		// ends in a ClassCastException.
		BasicDashboardPanelConfig dashboardPanelConfig = (BasicDashboardPanelConfig) dashboardContext.getDashboardTargetPanel().getDashboardPanelConfig();
		NodeResolver nodeResolver = dashboardPanelConfig.getNodeResolver();
		SceneNode scene = actionConfiguration.getScene().getNode(nodeResolver);
		if (scene != null) {
			// The clear-history Bool is turned into a primitive boolean here, and the fourth
			// argument is passed as null.
			PerformSceneOperationContext performSceneOperationContext = new PerformSceneOperationContext(dashboardContext, scene, actionConfiguration.getStageDelegate(), null, actionConfiguration.getHistoryType(), actionConfiguration.getClearHistoryFlag().booleanValue());
			PerformSceneOperation.execute(performSceneOperationContext);
		} else {
			// An unresolved scene is a runtime error rather than a ScriptExecutionException, so it
			// is not reported as a script failure by this method.
			throw new IllegalStateException("the scene must not be null");
		}
	}
}
