package com.calnolio.common.dom.base;

import com.calnolio.common.dom.dashboard.widgets.DashboardNavigationManager;
import com.calnolio.common.dom.stylesheet.StyleSheetResourceManager;

import ln.application.AbstractApplicationComponent;
import ln.application.Application;
import ln.application.ApplicationComponentID;

/**
 * The access manager of a dom plugin to get external access.
 *
 */
public abstract class DOMExternalAccessManager extends AbstractApplicationComponent {

  /**
   * The application component ID that can/must be used to reference this component.
   */
  public static final ApplicationComponentID APPLICATION_COMPONENT_ID =
      ApplicationComponentID.createWithApplicationComponentClass(DOMExternalAccessManager.class);

  /**
   * Looks up the component registered under APPLICATION_COMPONENT_ID. The cast assumes the
   * registered component is a subclass of this class.
   */
  public static DOMExternalAccessManager getInstance() {
    return (DOMExternalAccessManager)Application.getApplicationComponent(APPLICATION_COMPONENT_ID);
  }

  /**
   * Returns the StyleSheetResourceManager of this instance of dom plugin.
   *
   * @return the StyleSheetResourceManager.
   */
  public abstract StyleSheetResourceManager getStyleSheetResourceManager();

  /**
   * Returns the DashboardNavigationManager of this dom instance.
   *
   * @return the DashboardNavigationManager.
   */
  public abstract DashboardNavigationManager getDashboardNavigationManager();

  // lifecycle handling
  /**
   * {@inheritDoc}
   */
  protected void executeStart() {
    // currently nothing to do
  }

  /**
   * {@inheritDoc}
   */
  protected void executePrepareStop() {
    // currently nothing to do
  }

  /**
   * {@inheritDoc}
   */
  protected void executeStop() {
    // currently nothing to do
  }
}
