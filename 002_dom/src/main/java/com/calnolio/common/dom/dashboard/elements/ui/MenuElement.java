/*
 * A dashboard menu element that holds actions, input fields, labels, menu separators and nested
 * menus, and is rendered by MenuBuilder. Its type name and symbol are read from NEW_NODE_CONFIG,
 * so the creation entry and the node show the same text and icon. Input fields created inside a
 * menu are switched to the menu item look through a dedicated creation entry. The default style
 * follows the chosen look and feel, and the element requires at least file version V2013_2.
 */
package com.calnolio.common.dom.dashboard.elements.ui;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.base.style.StylableElement;
import com.calnolio.common.dom.dashboard.elements.AbstractDashboardBuilder;
import com.calnolio.common.dom.dashboard.elements.UIElement;
import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.MenuBuilder;
import com.calnolio.common.dom.dashboard.sections.DashDetailDPSection;
import com.calnolio.common.dom.dashboard.sections.uiconfiguration.UIConfigurationPanelConfig;
import com.calnolio.common.dom.dashboard.sections.uiconfiguration.UIConfigurationTab;
import com.calnolio.common.dom.dashboard.widgets.UIComponentLayoutConfiguration;
import com.calnolio.lisa.help.HelpID;

import java.util.EnumSet;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * <code>MenuElement</code> represents a menu displayed on the Dashboard View,
 * rendered through <code>MenuBuilder</code>.
 */
public class MenuElement extends AbstractDashboardElement {

	public static final DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIG = new DOMUserActions.NewNodeConfiguration<MenuElement>(MenuElement.class, UIText.DE("Menü"), Symbol.TRANSACTIONTYPE_16);

	// input field configuration that switches new input fields inside a menu to the menu item look
	private static final DOMUserActions.NewNodeConfiguration inputFieldConfig = new DOMUserActions.NewNodeConfiguration<InputFieldElement>(InputFieldElement.NEW_NODE_CONFIG.getNodeClass(),
	        InputFieldElement.NEW_NODE_CONFIG.getNodeTypeNameData(), InputFieldElement.NEW_NODE_CONFIG.getSymbol(), Bool.TYPE) {

		@Override
		protected void configureNewNode(InputFieldElement newNode, AbstractDOMNode parentNode) {
			super.configureNewNode(newNode, parentNode);
			// The menu item look is applied only when the direct parent is a menu. Otherwise the
			// input field keeps what the base configuration gave it.
			if (parentNode instanceof MenuElement) {
				newNode.getLayoutConfiguration().setSelectedLookAndFeelType(UIElement.LookAndFeelType.MenuItem);
			}
		}
	};

	public MenuElement() {
		super();
	}

	public MenuElement(DOMImportExportHandler doh, LNElement nodeXML) {
		super(doh, nodeXML);
	}

	@NotNull
	@Override
	public Data getTypeName() {
		return NEW_NODE_CONFIG.getNodeTypeNameData();
	}

	@NotNull
	@Override
	public Symbol getSymbol() {
		return NEW_NODE_CONFIG.getSymbol();
	}

	@Override
	public Set<UIElement.LookAndFeelType> getAvailableLookAndFeelTypes() {
		// Menu is the default of these three types, and getDefaultStyleClassID maps Switcher and
		// Hyperlink to their own styles.
		return EnumSet.of(UIElement.LookAndFeelType.Hyperlink, UIElement.LookAndFeelType.Switcher, UIElement.LookAndFeelType.Menu);
	}

	@Override
	public UIElement.LookAndFeelType getDefaultLookAndFeelType() {
		return UIElement.LookAndFeelType.Menu;
	}

	/**
	 * Creates a generic Detail Panel section that includes the elements layout
	 * configuration information.
	 */
	@Override
	public DOMDPSection createDOMDPSection(DOMUIContext ctx, DOMDPSectionModel model, boolean tabbed, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
		return new DashDetailDPSection(ctx, model, createConfigurationTab(ctx, model, mode), HelpID.create("ScriptDesigner.Menu"), mode);
	}

	@Override
	public Set<UIComponentLayoutConfiguration.ComponentStateType> getAvailableComponentStateTypes() {
		// A menu accepts every component state type, while a container limits them to Usable,
		// Visible, Hidden and Reference.
		return EnumSet.allOf(UIComponentLayoutConfiguration.ComponentStateType.class);
	}

	@Override
	public DOMUserActions.NewNodeConfiguration[] getNewNodeConfigurations(DOMExplorerDetailSection origin) {
		// The order of this array is the order of the offered creation entries. inputFieldConfig
		// stands in for the plain input field entry, so fields created in a menu get the menu item
		// look. MenuElement.NEW_NODE_CONFIG allows menus to be nested.
		return new DOMUserActions.NewNodeConfiguration[] { ActionElement.NEW_NODE_CONFIG, inputFieldConfig, LNLabelElement.NEW_NODE_CONFIG, MenuSeparatorElement.NEW_NODE_CONFIG, MenuElement.NEW_NODE_CONFIG };
	}

	/**
	 * Returns the default style class ID for this element depending on the
	 * look and feel type which is set.
	 */
	@Override
	@NotNull
	public UUID getDefaultStyleClassID() {
		UUID styleId;

		// Menu and any other type share the default branch and get the menu item style, so unlike
		// the container this never throws for an unmapped type.
		switch (getLookAndFeelType()) {
		case Switcher:
			styleId = StylableElement.DEFAULT_STYLE_MENU_AND_ACTION_SWITCHER;
			break;
		case Hyperlink:
			styleId = StylableElement.DEFAULT_STYLE_MENU_AND_ACTION_HYPERLINK;
			break;
		case Menu:
		default:
			styleId = StylableElement.DEFAULT_STYLE_MENU_AND_ACTION_MENUITEM;
			break;
		}

		return styleId;
	}

	@Override
	protected void doKill(DOMExecutionContext ctx) {
	}

	/**
	 * Minimum version on which this node can be used.
	 */
	@Override
	protected DOMVersion doGetLeastAvailableVersion() {
		// Returns V2013_2 regardless of look and feel or placement.
		return DOMVersion.V2013_2;
	}

	@Override
	@SuppressWarnings("rawtypes")
	protected DOMEditController createEditController() {
		// A plain dashboard edit controller with no extra operations, unlike the container, which
		// registers a children value.
		return new AbstractDashboardEditController<MenuElement>(this);
	}

	/**
	 * Creates the configuration tab for this element type on the Dashboard
	 * Style Designer.
	 */
	@Override
	protected UIConfigurationTab createConfigurationTab(DOMUIContext ctx, DOMDPSectionModel model, DOMGUIController.Mode mode) {
		return new UIConfigurationTab(ctx, model, createUIConfigurationPanelConfig(), mode);
	}

	/**
	 * The generic configuration panel used by the configuration tab for this
	 * element type on the Dashboard Style Designer.
	 */
	@NotNull
	@Override
	public UIConfigurationPanelConfig createUIConfigurationPanelConfig() {
		// Only the text section is switched on here. Every other section keeps the
		// UIConfigurationPanelConfig defaults.
		return new UIConfigurationPanelConfig().showText(true);
	}

	/**
	 * Creates the dashboard builder for this element.
	 */
	@Override
	protected AbstractDashboardBuilder createDashboardBuilder() {
		return new MenuBuilder(this);
	}

}
