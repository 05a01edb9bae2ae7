package com.calnolio.common.dom.dashboard.elements;

import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.dashboard.widgets.UIComponentLayoutConfiguration;

import javax.swing.JComponent;

import calnolio.api.dashboard.ActivatableDashboardComponent;

/**
 * Creates the runtime UI components of LNDash dashboard components that are displayed in the dashboard client.
 */
public interface DashboardBuilder extends ActivatableDashboardComponent {

  /**
   * Called to obtain the UI representation for this component.
   *
   * @param context The {@link DashboardUIContext}.
   * @param layoutConfig The {@link UIComponentLayoutConfiguration}.
   * @return The JComponent.
   */
  JComponent createComponent(DashboardUIContext context, UIComponentLayoutConfiguration layoutConfig);
}
