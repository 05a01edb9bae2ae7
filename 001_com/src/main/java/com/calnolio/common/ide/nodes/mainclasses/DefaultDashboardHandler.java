package com.calnolio.common.ide.nodes.mainclasses;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.tabbedpane.DefaultLNTabbedPaneModel;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;

import calnolio.api.dashboard.DashboardPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Passes each created dashboard panel to an add function until shutdown, after which panels are
 * discarded.
 */
public final class DefaultDashboardHandler implements DashboardHandler {

  /** The UI context to be used for the created dashboard handler. */
  private final @NotNull UIContext uiContext;

  /** The name to be used for the created dashboard panels. */
  private final @NotNull UIName dashboardName;
  
  /**
   * Not final because shutdown swaps it for a no-op.
   */
  private @NotNull AddDashboardPanelFunction addPanelFunction;
  
  /**
   * Adds each panel as a tab of the given model and then appends it to the list, in that order.
   */
  public DefaultDashboardHandler(UIContext uiContext, UIName dashboardName, 
      List<DashboardPanel> dashboardPanelList, DefaultLNTabbedPaneModel tabbedPaneModel) {
    this(uiContext, dashboardName, dashboardPanelList, tabbedPaneModel::addTab);
  }
  
  /**
   * The list is filled after the add function has run; if that function throws, the panel is not
   * added to the list.
   */
  public DefaultDashboardHandler(UIContext uiContext, UIName dashboardName, 
      List<DashboardPanel> dashboardPanelList, AddDashboardPanelFunction addPanelFunction) {
    this(uiContext, dashboardName, addPanelFunction.and((p, t) -> dashboardPanelList.add(p)));
  }
  
  
  /**
   * Creates a new {@link DefaultDashboardHandler} with the passed contextual information.
   * 
   * @param uiContext The {@link UIContext} of the created dashboard(s).
   * @param dashboardName The name to be used for the dashboard panels (e.g. the tab name if used in
   *      tabs).
   * @param addPanelFunction The {@link AddDashboardPanelFunction} to be invoked when a dashboard
   *      panel with a given name has been created. Usually this adds a dashboard panel to the
   *      finally displayed tabbed pane.
   */
  public DefaultDashboardHandler(@NotNull UIContext uiContext, @NotNull UIName dashboardName,
      @NotNull AddDashboardPanelFunction addPanelFunction) {
    super();
    this.uiContext = uiContext;
    this.dashboardName = dashboardName;
    this.addPanelFunction = addPanelFunction;
  }

  @Override
  public @Nullable UIContext getUIContext() {
    return uiContext;
  }
  
  @Override
  public @NotNull UIName getDashboardName() {
    return dashboardName;
  }
  
  @Override
  public void dashboardPanelCreated(DashboardPanel dashboardPanel,
      IDEExecutionContext executionContext) {
    // The dashboard name is passed as the run name, so every panel of this handler gets the same
    // name.
    addPanelFunction.add(dashboardPanel, getDashboardName());
  }

  @Override
  public void shutdown() {
    // Replace the function so that panels created later are no longer added
    addPanelFunction = (p, d) -> {};
  }

  /**
   * Callback receiving a created panel together with its run name.
   */
  @FunctionalInterface
  public static interface AddDashboardPanelFunction {
    
    /**
     * Adds a dashboard panel.
     * 
     * @param dashboardPanel The dashboard panel to be added.
     * @param runName The name of the run to which the dashboard panel belongs.
     */
    public void add(@NotNull DashboardPanel dashboardPanel, @NotNull Data runName);
    
    
    /**
     * Returns a composite {@link AddDashboardPanelFunction} that performs, in sequence, this
     * operation followed by the specified {@code after} operation. If performing either
     * operation throws an exception, it is relayed to the caller of the composed operation. If 
     * performing this operation throws an exception, the {@code after} operation will not be
     * performed.
     *
     * @param after the operation to perform after this operation
     * @return a composed {@link AddDashboardPanelFunction} that performs in sequence this
     *      operation followed by the {@code after} operation
     */
    public default @NotNull AddDashboardPanelFunction and(@NotNull AddDashboardPanelFunction after) {
        return (p, d) -> {
          add(p, d);
          after.add(p, d);
        };
    }
  }
}
