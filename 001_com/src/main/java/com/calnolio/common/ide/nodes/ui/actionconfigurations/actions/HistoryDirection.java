/*
 * Two navigation directions, each calling the matching previous-scene or next-scene method on the
 * stage. A null stage is ignored, so no navigation happens and no exception is thrown.
 */
package com.calnolio.common.ide.nodes.ui.actionconfigurations.actions;

import calnolio.api.dashboard.DashboardStage;
import calnolio.api.dashboard.context.DashboardContext;

public enum HistoryDirection {
    BACK { @Override public void navigate(DashboardStage stage, DashboardContext dashboardContext) { if (stage != null) { stage.navigateToPreviousScene(dashboardContext); }}},
    NEXT { @Override  public void navigate(DashboardStage stage, DashboardContext dashboardContext) { if (stage != null) { stage.navigateToNextScene(dashboardContext); }}};

    public abstract void navigate(DashboardStage stage, DashboardContext dashboardContext);
}
