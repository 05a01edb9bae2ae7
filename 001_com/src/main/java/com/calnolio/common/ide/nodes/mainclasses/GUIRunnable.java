/*
 * Runs a theater as a dashboard: run builds a DashboardPanel for the stored theater and passes it
 * to the execution context's dashboard handler. The static createDashboardPanel does the building
 * and is shared with AppMainClass.run, so both paths build the panel the same way.
 */
package com.calnolio.common.ide.nodes.mainclasses;

import com.calnolio.common.ide.dashboard.AbstractIDEDashboardDataProvider;
import com.calnolio.common.ide.dashboard.ExecutionDashboardPanelConfig;
import com.calnolio.common.ide.dashboard.IDEPanelNodeResolver;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.nodes.ui.IDETheater;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import ln.base_data.other.UUID;
import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.DashboardPanel;

import org.jetbrains.annotations.NotNull;

public class GUIRunnable implements IDERunnable {

  private final ProjectNode projectNode;
  private final @NotNull IDETheater theater;
  
  public GUIRunnable(ProjectNode projectNode, @NotNull IDETheater theater) {
    super();
    this.projectNode = projectNode;
    this.theater = theater;
  }
  
  @Override
  public void run(IDEExecutionContext ctx, ProcessLogger logger, @NotNull NodeResolver nodeResolver) throws ScriptExecutionException {
    DashboardPanel dashboardPanel = createDashboardPanel(ctx, projectNode, theater, nodeResolver);

    ctx.getDashboardHandler().dashboardPanelCreated(dashboardPanel, ctx);
  }
  
  
  public static DashboardPanel createDashboardPanel(@NotNull IDEExecutionContext ctx,
      ProjectNode projectNode, @NotNull IDETheater theater, @NotNull NodeResolver nodeResolver) {
    
    // The panel configuration is keyed by the UUID of the theater's stage child node, so the
    // theater must have one; a null stage node here throws a NullPointerException.
    UUID uuid = theater.getChildrenStageNode(nodeResolver).getUUID();
    
    ExecutionDashboardPanelConfig dashboardPanelConfig = 
        new ExecutionDashboardPanelConfig(projectNode, nodeResolver, ctx, uuid);
    
    // The UI context and display name come from the dashboard handler, so the HEAD_LESS handler
    // yields a null context and UIName.NIL.
    DashboardPanel dashboardPanel = new DashboardPanel(ctx.getDashboardHandler().getUIContext(), 
        dashboardPanelConfig, new IDEPanelNodeResolver(), ctx.getDashboardHandler().getDashboardName(),
        ctx.getProjectClassLoader());
    
    dashboardPanel.setCurrentDashboardElement(theater, true);
    // Only data providers of this subtype are told about the panel; any other provider is left as
    // it is.
    if (ctx.getDataProvider() instanceof AbstractIDEDashboardDataProvider) {
      ((AbstractIDEDashboardDataProvider) ctx.getDataProvider()).setDashboardPanel(dashboardPanel);
    }
    
    return dashboardPanel;
  }

}
