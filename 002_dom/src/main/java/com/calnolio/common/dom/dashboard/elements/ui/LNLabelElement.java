/*
 * Defines a dashboard text element: its type label and symbol, the look-and-feel styles a text may
 * take, and the detail panel and LabelBuilder that edit and render it. The selected look-and-feel
 * drives getDefaultStyleClassID, which maps each offered style to a default style class. The
 * creation entry preselects the menu-item caption style when the new text is placed under a
 * MenuElement. Loading, saving and edit operations are inherited unchanged, as the constructor and
 * EditController only call their superclasses.
 */
package com.calnolio.common.dom.dashboard.elements.ui;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.dashboard.elements.AbstractDashboardBuilder;
import com.calnolio.common.dom.dashboard.elements.Dashboard;
import com.calnolio.common.dom.dashboard.elements.UIElement;
import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.LabelBuilder;
import com.calnolio.common.dom.dashboard.sections.DashDetailDPSection;
import com.calnolio.common.dom.dashboard.sections.uiconfiguration.UIConfigurationPanelConfig;
import com.calnolio.common.dom.dashboard.sections.uiconfiguration.UIConfigurationTab;
import com.calnolio.common.dom.dashboard.widgets.UIComponentLayoutConfiguration;
import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.common.dom.script.elements.properties.ScriptFolderElement;
import com.calnolio.common.dom.script.elements.properties.ScriptTableElement;
import com.calnolio.common.dom.taxonomy.elements.HttpOutputTaxonomyNode;
import com.calnolio.lisa.help.HelpID;

import java.util.EnumSet;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class LNLabelElement extends AbstractDashboardElement implements HttpOutputTaxonomyNode
{
  private static final long serialVersionUID = 130149220900191640L;
  /**
   * configureNewNode runs the base setup first and only then, for a MenuElement parent, replaces
   * the look-and-feel with MenuItemCaption; under any other parent the base choice stays.
   */
  public static final DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIG = new DOMUserActions.NewNodeConfiguration<LNLabelElement>(LNLabelElement.class, UIText.DE("Text"), Symbol.TEXT_16)
  {
    protected void configureNewNode(LNLabelElement node, AbstractDOMNode parent)
    {
      super.configureNewNode(node, parent);
      if ((parent instanceof MenuElement))
        node.getLayoutConfiguration().setSelectedLookAndFeelType(UIElement.LookAndFeelType.MenuItemCaption);
    }
  };

  public LNLabelElement()
  {
  }

  public LNLabelElement(DOMImportExportHandler readContext, LNElement structure)
  {
    super(readContext, structure);
  }

  @NotNull
  public Data getTypeName()
  {
    return UIText.DE("Text");
  }

  @NotNull
  public Symbol getSymbol()
  {
    return Symbol.TEXT_16;
  }

  public DOMDPSection createDOMDPSection(DOMUIContext context, DOMDPSectionModel model, boolean tabbed, DOMGUIController.Mode defaultMode, DOMGUIController.Options[] defaultOptions)
  {
    // Picks one of two help IDs for the context the detail panel is opened in.
    HelpID helpID = DefaultDOMDPSection.getHelpID(context, HelpID.create("ReportBookDesigner.Text"), HelpID.create("ScriptDesigner.Text"));
    return new DashDetailDPSection(context, model, createConfigurationTab(context, model, defaultMode), helpID, defaultMode);
  }

  public Set<UIElement.LookAndFeelType> getAvailableLookAndFeelTypes()
  {
    // Each value offered here needs a case in getDefaultStyleClassID, which throws for any other
    // value.
    return EnumSet.of(UIElement.LookAndFeelType.Headline, new UIElement.LookAndFeelType[] { UIElement.LookAndFeelType.InnerHeadline, UIElement.LookAndFeelType.Caption, UIElement.LookAndFeelType.SingleLineText, UIElement.LookAndFeelType.MultiLineText, UIElement.LookAndFeelType.MenuItemCaption });
  }

  public Set<UIComponentLayoutConfiguration.ComponentStateType> getAvailableComponentStateTypes()
  {
    return EnumSet.of(UIComponentLayoutConfiguration.ComponentStateType.Visible, new UIComponentLayoutConfiguration.ComponentStateType[] { UIComponentLayoutConfiguration.ComponentStateType.Hidden, UIComponentLayoutConfiguration.ComponentStateType.Reference });
  }

  public UIElement.LookAndFeelType getDefaultLookAndFeelType()
  {
    return UIElement.LookAndFeelType.Headline;
  }

  public UIComponentLayoutConfiguration.ComponentStateType getDefaultComponentStateType()
  {
    return UIComponentLayoutConfiguration.ComponentStateType.Visible;
  }

  public DOMUserActions.NewNodeConfiguration[] getNewNodeConfigurations(DOMExplorerDetailSection section)
  {
    // Child types are offered only when the explorer's current root is a Dashboard or a Script;
    // elsewhere the empty array means nothing can be added under a text.
    if (((section.getCurrentDOMRoot() instanceof Dashboard)) || ((section.getCurrentDOMRoot() instanceof Script)))
      return new DOMUserActions.NewNodeConfiguration[] { InputFieldElement.NEW_NODE_CONFIG, ScriptTableElement.NEW_NODE_CONFIG, DOMUserActions.NewNodeConfiguration.SEPARATOR, ScriptFolderElement.NEW_NODE_CONFIG };
    return new DOMUserActions.NewNodeConfiguration[0];
  }

  @NotNull
  public UUID getDefaultStyleClassID()
  {
    UUID classID;
    // A null look-and-feel throws NullPointerException at the switch itself, before the default
    // case is reached.
    switch (getLookAndFeelType()) {
    case Headline:
       classID = DEFAULT_STYLE_LABEL_HEAD_LINE;
       break;
    case InnerHeadline:
    	classID = DEFAULT_STYLE_LABEL_INNER_HEAD_LINE; 
    	break;
    // The three plain text styles share one default style class.
    case Caption:
    case SingleLineText:
    case MultiLineText:
    	classID = DEFAULT_STYLE_LABEL_CAPTION; 
    	break;
    case MenuItemCaption:
    	classID = DEFAULT_STYLE_LABEL_MENU_ITEM; 
    	break;
    // Reached by a look-and-feel not listed above, such as Standard or Reflection, which
    // getAvailableLookAndFeelTypes does not offer.
    default:
      throw new IllegalStateException(String.format("Unknown LookAndFeel %s", new Object[] { getLookAndFeelType() }));
    }
    
    
    return classID;
  }

  protected void doKill(DOMExecutionContext context)
  {
  }

  protected UIConfigurationTab createConfigurationTab(DOMUIContext context, DOMDPSectionModel model, DOMGUIController.Mode defaultMode)
  {
    return new UIConfigurationTab(context, model, createUIConfigurationPanelConfig(), defaultMode);
  }

  @NotNull
  public UIConfigurationPanelConfig createUIConfigurationPanelConfig()
  {
    // Shows the text field and hides the tooltip field in the configuration tab, the opposite text
    // setting from ImageElement.
    return new UIConfigurationPanelConfig().showTooltip(false).showText(true);
  }

  protected DOMEditController createEditController()
  {
    return new EditController(this);
  }

  protected AbstractDashboardBuilder createDashboardBuilder()
  {
    return new LabelBuilder(this);
  }

  public String getHttpStructureIOName()
  {
    return "Text";
  }

  /**
   * Adds no operations of its own; all edit keys come from the dashboard base controller.
   */
  public static class EditController extends AbstractDashboardElement.AbstractDashboardEditController<LNLabelElement>
  {
    private static final long serialVersionUID = -2318860900156519788L;

    private EditController(LNLabelElement element)
    {
      super(element);
    }
  }
}
