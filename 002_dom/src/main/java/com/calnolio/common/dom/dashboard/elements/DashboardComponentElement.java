package com.calnolio.common.dom.dashboard.elements;

import com.calnolio.common.dom.base.style.StylableElement;
import com.calnolio.common.dom.dashboard.sections.uiconfiguration.UIConfigurationPanelConfig;
import com.calnolio.common.dom.dashboard.widgets.UIComponentLayoutConfiguration;
import com.calnolio.common.dom.script.elements.properties.ValueSourceCapable;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * This interface defines the hierarchical relationship of dashboard ui-components. It provides the parent component
 * and iterators for all children of a component. Furthermore, the implementation constrains the allowed values for
 * all properties of the components.
 *
 * @see AbstractDashboardBuilder
 */
public interface DashboardComponentElement extends UIElement, StylableElement, Serializable {

  /**
   * The component directly containing this one in the dashboard hierarchy.
   */
  DashboardComponentElement getParentComponent();

  /**
   * @return The builder of this component.
   */
  AbstractDashboardBuilder getDashboardBuilder();

  /**
   * @return All child components of this component.
   */
  Iterator<DashboardComponentElement> getChildComponents();

  /**
   * @return The default caption type.
   */
  UIElement.TitleType getDefaultCaptionType();

  /**
   * @return All available look and feel types for this component. May be restricted if necessary.
   */
  Set<UIElement.LookAndFeelType> getAvailableLookAndFeelTypes();

  /**
   * @return The default look and feel type.
   */
  UIElement.LookAndFeelType getDefaultLookAndFeelType();

  /**
   * @return All available component state types for this component. May be restricted if necessary.
   */
  Set<UIComponentLayoutConfiguration.ComponentStateType> getAvailableComponentStateTypes();

  /**
   * @return The default component state type.
   */
  UIComponentLayoutConfiguration.ComponentStateType getDefaultComponentStateType();

  /**
   * @return The default vertical alignment.
   */
  UIComponentLayoutConfiguration.VerticalAlignment getDefaultVerticalAlignment();

  /**
   * @return The default horizontal alignment.
   */
  UIComponentLayoutConfiguration.HorizontalAlignment getDefaultHorizontalAlignment();

  /**
   * @return All available valuesource types for this component. May be restricted if necessary.
   */
  Set<ValueSourceCapable.ValueSource> getAvailableValueSourceTypes();

  /**
   * Creates the UI-Configuration for component specific settings.
   */
  @NotNull
  UIConfigurationPanelConfig createUIConfigurationPanelConfig();
}
