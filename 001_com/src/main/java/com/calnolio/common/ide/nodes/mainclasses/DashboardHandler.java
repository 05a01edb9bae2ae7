package com.calnolio.common.ide.nodes.mainclasses;

import com.calnolio.lisa.ui.UIContext;

import ln.base_data.i18n.UIName;

import calnolio.api.dashboard.DashboardPanel;
import calnolio.api.dashboard.context.DashboardStageHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Receives the dashboard panels produced by a program run and supplies the UI context and name
 * they are created with.
 */
public interface DashboardHandler {
  
  /**
   * Handler for runs without a user interface: no UI context, an empty name, and created panels
   * are ignored.
   */
  public static final DashboardHandler HEAD_LESS = new DashboardHandler() {

    @Override
    public @Nullable UIContext getUIContext() {
      return null;
    }

    @Override
    public @NotNull UIName getDashboardName() {
      return UIName.NIL;
    }

    @Override
    public void dashboardPanelCreated(DashboardPanel dashboardPanel,
        IDEExecutionContext executionContext) {
      // No-Op
    }
  };
  
  /**
   * @return The {@link UIContext} that should be used by the dashboards.
   */
  public @Nullable UIContext getUIContext();
  
  /**
   * @return Returns the name that should be displayed for the dashboard.
   */
  public @NotNull UIName getDashboardName();
  
  /**
   * Called after a dashboard panel has been created for a stage run.
   * 
   * @param dashboardPanel The {@link DashboardPanel} that has been created.
   * @param executionContext The {@link IDEExecutionContext} that is used.
   */
  public void dashboardPanelCreated(DashboardPanel dashboardPanel, IDEExecutionContext executionContext);
  
  /**
   * Allows to overload the {@link DashboardStageHandler.EditButtonController} that will be set at
   * the main stage created by the client execution.
   * <p>
   * If <code>null</code> is passed the default controller is used.
   * </p>
   * 
   * @return <code>null</code> or a custom EditButtonController to be set at the creates main-stage
   * dashboard.
   */
  default public @Nullable DashboardStageHandler.EditButtonController getDeviantMainStageEditButtonController() {
    // Null means the main stage keeps its default edit button controller.
    return null;
  }
  
  /**
   * Called when the {@link IDEExecutionContext} is shut down.
   * <p>
   * This default implementation is a no-op.
   * </p>
   */
  default public void shutdown() {
    // NO_OP
  }
}
