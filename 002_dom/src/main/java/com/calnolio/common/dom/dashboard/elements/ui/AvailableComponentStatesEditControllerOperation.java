/*
 * A read-only edit controller operation, shared as a single INSTANCE, that reports a component's
 * available component state types. AbstractDashboardEditController registers it under
 * "keyAvailableComponentStateTypes".
 */
package com.calnolio.common.dom.dashboard.elements.ui;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.dashboard.elements.DashboardComponentElement;
import com.calnolio.common.dom.dashboard.widgets.UIComponentLayoutConfiguration;

import java.util.List;
import java.util.Set;

public class AvailableComponentStatesEditControllerOperation
    extends AbstractDOMEditController.AbstractEditControllerOperation<DashboardComponentElement, Set<UIComponentLayoutConfiguration.ComponentStateType>> {

  public static final AbstractDOMEditController.EditControllerOperation INSTANCE = new AvailableComponentStatesEditControllerOperation();

  private AvailableComponentStatesEditControllerOperation() {
  }

  @Override
  public List<String> setValue(final DOMUIContext domuiContext, final DashboardComponentElement component,
      final Set<UIComponentLayoutConfiguration.ComponentStateType> value) {
    // Always throws, because the available states are derived from the component and cannot be
    // assigned.
    throw new UnsupportedOperationException("Available Component States can't be set!");
  }

  @Override
  public Set<UIComponentLayoutConfiguration.ComponentStateType> getValue(final DOMUIContext domuiContext, final DashboardComponentElement component) {
    // Returns whatever set the component reports, without any filtering.
    return component.getAvailableComponentStateTypes();
  }

}
