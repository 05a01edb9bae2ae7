/*
 * Defines a menu separator node that carries no data and no references of its own. It offers only
 * the Standard look-and-feel but every component state type. Its detail section gets no
 * configuration tab, and asking it for a dashboard builder throws. Its type name and symbol both
 * come from the static NEW_NODE_CONFIG, so they always match the entry used to create the node.
 */
package com.calnolio.common.dom.dashboard.elements.ui;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.dashboard.elements.AbstractDashboardBuilder;
import com.calnolio.common.dom.dashboard.elements.UIElement;
import com.calnolio.common.dom.dashboard.sections.DashDetailDPSection;
import com.calnolio.common.dom.dashboard.sections.uiconfiguration.UIConfigurationPanelConfig;
import com.calnolio.common.dom.dashboard.sections.uiconfiguration.UIConfigurationTab;
import com.calnolio.common.dom.dashboard.widgets.UIComponentLayoutConfiguration;
import com.calnolio.lisa.help.HelpID;

import java.util.EnumSet;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * A separator to be used within a {@link MenuBuilder}.
 */
public class MenuSeparatorElement extends AbstractDashboardElement {

  public MenuSeparatorElement() {
  }

  /**
   * Restores the node from an exported XML element through the superclass. The separator has no
   * instance fields of its own to read back.
   */
  public MenuSeparatorElement(final DOMImportExportHandler importHandler, final LNElement element) {
    super(importHandler, element);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Set<UIElement.LookAndFeelType> getAvailableLookAndFeelTypes() {
    return EnumSet.of(UIElement.LookAndFeelType.Standard);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public DOMDPSection createDOMDPSection(final DOMUIContext uiContext,
                                         final DOMDPSectionModel model,
                                         final boolean tabbed,
                                         final DOMGUIController.Mode mode,
                                         final DOMGUIController.Options... options) {
    // Builds the generic detail section. Since createConfigurationTab below returns null, the
    // section is built without a configuration tab.
    return new DashDetailDPSection(uiContext, model,
        createConfigurationTab(uiContext, model, mode), HelpID.create("ScriptDesigner.MenuSeperator"), mode);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public UIElement.LookAndFeelType getDefaultLookAndFeelType() {
    return UIElement.LookAndFeelType.Standard;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Set<UIComponentLayoutConfiguration.ComponentStateType> getAvailableComponentStateTypes() {
    // Unlike the single look-and-feel type above, every constant of ComponentStateType is offered
    // here.
    return EnumSet.allOf(UIComponentLayoutConfiguration.ComponentStateType.class);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected DOMEditController createEditController() {
    return new AbstractDashboardElement.AbstractDashboardEditController<>(this);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected UIConfigurationTab createConfigurationTab(final DOMUIContext uiContext,
                                                      final DOMDPSectionModel model,
                                                      final DOMGUIController.Mode mode) {
    // Returning null means the section built in createDOMDPSection has no configuration tab to
    // show.
    return null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @NotNull
  public UIConfigurationPanelConfig createUIConfigurationPanelConfig() {
    // A default config with no options changed is still returned, because the method is marked
    // NotNull.
    return new UIConfigurationPanelConfig();
  }

  /**
   * This method will throw an {@link UnsupportedOperationException}.
   */
  @Override
  protected AbstractDashboardBuilder createDashboardBuilder() {
    throw new UnsupportedOperationException("MenuSeparatorElement has no DashboardBuilder. It can only be used within MenuElement and it is handled by MenuBuilder!");
  }

  /**
   * Killing a separator needs no cleanup, because the separator holds no references to other
   * nodes.
   */
  @Override
  protected void doKill(final DOMExecutionContext untypedContext) {
  }

  @Override
  protected DOMVersion doGetLeastAvailableVersion() {
    return DOMVersion.V2013_2;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @NotNull
  public Data getTypeName() {
    // Reads the name from NEW_NODE_CONFIG rather than a separate literal, so the creation entry
    // and the node's own display text cannot drift apart.
    return NEW_NODE_CONFIG.getNodeTypeNameData();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @NotNull
  public Symbol getSymbol() {
    return NEW_NODE_CONFIG.getSymbol();
  }

  /**
   * Static creation entry for this node type, pairing the class with its display text and symbol.
   * getTypeName and getSymbol both read from it.
   */
  public static final DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIG = new DOMUserActions.NewNodeConfiguration<>(
      MenuSeparatorElement.class, UIText.DE("Separator"), Symbol.MENUSEPARATOR_16);
}
