/*
 * A dashboard element shown as a line, with the HTTP structure name "Line". It offers four
 * look-and-feel types and three component states. Its defaults are black, centered both ways and
 * visible, and its default style is picked from the current look-and-feel type. Its detail panel
 * uses a configuration tab with the tooltip option hidden and the line width option shown. Its
 * builder and edit controller are created through the superclass's factory methods; the edit
 * controller adds nothing to the base.
 */
package com.calnolio.common.dom.dashboard.elements.ui;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.dashboard.elements.AbstractDashboardBuilder;
import com.calnolio.common.dom.dashboard.elements.UIElement;
import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.SeparatorBuilder;
import com.calnolio.common.dom.dashboard.sections.DashDetailDPSection;
import com.calnolio.common.dom.dashboard.sections.uiconfiguration.UIConfigurationPanelConfig;
import com.calnolio.common.dom.dashboard.sections.uiconfiguration.UIConfigurationTab;
import com.calnolio.common.dom.dashboard.widgets.UIComponentLayoutConfiguration;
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

public class SeparatorElement extends AbstractDashboardElement implements HttpOutputTaxonomyNode {

	/**
	 * New separators get only the label and icon; no extra setup runs.
	 */
	public static final DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIG = new DOMUserActions.NewNodeConfiguration<SeparatorElement>(SeparatorElement.class, UIText.DE("Linie"),Symbol.SEPARATOR_16);
	private static final long serialVersionUID = -6382975787610969657L;


	public SeparatorElement(){}

	public SeparatorElement(final DOMImportExportHandler hdl, final LNElement elem) {
		super(hdl,elem);
	}

	@NotNull
	@Override
	public Data getTypeName() { return UIText.DE("Linie"); }

	@NotNull
	@Override
	public Symbol getSymbol() { return Symbol.SEPARATOR_16; }

	@Override
	public DOMDPSection createDOMDPSection(DOMUIContext c, DOMDPSectionModel dpsmodel, boolean tabbed, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
		// Passes one help ID for each designer and lets getHelpID choose between them using the UI
		// context.
		final HelpID helpId = DefaultDOMDPSection.getHelpID(c, HelpID.create("ReportBookDesigner.Line"), HelpID.create("ScriptDesigner.Line"));
		return new DashDetailDPSection(c, dpsmodel, this.createConfigurationTab(c, dpsmodel, mode), helpId, mode);
	}

	/**
	 * These four types match the four cases in getDefaultStyleClassID; adding a type here without
	 * adding a case there makes that method throw.
	 */
	@Override
	public Set<UIElement.LookAndFeelType> getAvailableLookAndFeelTypes() { return EnumSet.of(UIElement.LookAndFeelType.black,UIElement.LookAndFeelType.gray,UIElement.LookAndFeelType.blue,UIElement.LookAndFeelType.yellow); }

	/**
	 * Reference is offered next to Visible and Hidden; getDefaultComponentStateType picks Visible.
	 */
	@Override
	public Set<UIComponentLayoutConfiguration.ComponentStateType> getAvailableComponentStateTypes() { return EnumSet.of(UIComponentLayoutConfiguration.ComponentStateType.Visible, UIComponentLayoutConfiguration.ComponentStateType.Hidden, UIComponentLayoutConfiguration.ComponentStateType.Reference); }

	@Override
	public UIElement.LookAndFeelType getDefaultLookAndFeelType() {
		return UIElement.LookAndFeelType.black;
	}

	@Override
	public UIComponentLayoutConfiguration.VerticalAlignment getDefaultVerticalAlignment() {
		return UIComponentLayoutConfiguration.VerticalAlignment.CENTER;
	}

	@Override
	public UIComponentLayoutConfiguration.HorizontalAlignment getDefaultHorizontalAlignment() {
		return UIComponentLayoutConfiguration.HorizontalAlignment.CENTER;
	}

	@Override
	public UIComponentLayoutConfiguration.ComponentStateType getDefaultComponentStateType() {
		return UIComponentLayoutConfiguration.ComponentStateType.Visible;
	}

	@NotNull
	@Override
	public UUID getDefaultStyleClassID() {
		// Maps each look-and-feel type to its separator style. Any type without a case reaches
		// default and throws IllegalStateException naming that type.
		switch (this.getLookAndFeelType()) {
			case black:  return DEFAULT_STYLE_SEPARATOR_BLACK;
			case blue:   return DEFAULT_STYLE_SEPARATOR_BLUE;
			case gray:   return DEFAULT_STYLE_SEPARATOR_GREY;
			case yellow: return DEFAULT_STYLE_SEPARATOR_YELLOW;
			default:     throw new IllegalStateException(String.format("Unknown LookAndFeel: %s", this.getLookAndFeelType()));
		}
	}

	@Override
	protected void doKill(final DOMExecutionContext d) { }

	@Override
	protected DOMEditController createEditController() { return new EditController(this); }

	@Override
	protected UIConfigurationTab createConfigurationTab(DOMUIContext c, DOMDPSectionModel dpsmodel,DOMGUIController.Mode mode) {
		return new UIConfigurationTab(c, dpsmodel, this.createUIConfigurationPanelConfig(), mode);
	}

    @Override
    public @NotNull UIConfigurationPanelConfig createUIConfigurationPanelConfig() {
        // Builder-style setup: the tooltip option is turned off and the line width option is
        // turned on.
        return new UIConfigurationPanelConfig().showTooltip(false).showLineWidth(true);
    }

	@Override
	protected AbstractDashboardBuilder createDashboardBuilder() {
		return new SeparatorBuilder(this);
	}

    /**
     * This name is the separator's identifier in HTTP structure output.
     */
    @Override
    public String getHttpStructureIOName() { return "Line"; }

	/**
	 * The constructor is private, so instances come only from createEditController. It adds no
	 * operations beyond those of the base dashboard controller.
	 */
	public static class EditController extends AbstractDashboardElement.AbstractDashboardEditController<SeparatorElement> {

		private static final long serialVersionUID = -8948682807390377883L;

		private EditController(SeparatorElement ui) {
			super(ui);
		}
	}

}
