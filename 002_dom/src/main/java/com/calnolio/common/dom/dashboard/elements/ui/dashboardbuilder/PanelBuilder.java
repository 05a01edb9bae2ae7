package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder;

import com.calnolio.common.dom.base.style.operation.DefaultStyleOperationFactory;
import com.calnolio.common.dom.dashboard.elements.AbstractDashboardBuilder;
import com.calnolio.common.dom.dashboard.elements.DashboardContainerElement;
import com.calnolio.common.dom.dashboard.elements.ui.LNPanelElement;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.dashboard.widgets.DashboardUtil;
import com.calnolio.common.dom.dashboard.widgets.UIComponent;
import com.calnolio.common.dom.dashboard.widgets.UIComponentLayoutConfiguration;
import com.calnolio.common.dom.dashboard.widgets.UIContainer;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.util.ArrayList;

import javax.swing.JComponent;

/**
 * Builds a container: a panel whose children are built by their own builders and laid out as the
 * container's layout configuration says: in columns, in rows, as tabs, or, with changeable column
 * widths or row heights, in a split pane.
 */
public class PanelBuilder extends AbstractDashboardBuilder<LNPanelElement> {

	public PanelBuilder(LNPanelElement element) {
		super(element);
	}

	/**
	 * The container is the component; it is built by {@link #createWrapperUIComponent}.
	 */
	@Override
	protected JComponent doCreateComponent(DashboardUIContext context) {
		// The component and the wrapper are the same container object.
		return createWrapperUIComponent(context);
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected UIComponent<LNPanelElement> createWrapperUIComponent(DashboardUIContext context) {
		UIComponentLayoutConfiguration configuration = getLayoutConfiguration();
		InnerFormPanel panel = new InnerFormPanel();
		// The layout is created for this panel and handed to the container, which places the
		// layouter's component in it.
		FormLayout layout = FormLayout.createEmbeddedDefault(panel);
		UIContainer<DashboardContainerElement> container = createUIContainer(context, panel, layout, getNode(), createLayouter(context, configuration),
		        configuration);
		// Container style operations are always registered here, not only while a preview feature
		// is on.
		context.getStyleManager().registerStyleOperations(getNode(), container, new ArrayList<>(DefaultStyleOperationFactory.getDefaultContainerStyleOperations()));
		// Children are built and added only after the container exists and its styles are
		// registered.
		DashboardUtil.setChildrenUIComponentsOnUIContainer(context, getNode().getChildComponents(), container, null);
		// The container is returned as the UI component of this panel element; the raw cast
		// bridges the two generic types.
		return (UIComponent) container;
	}

	/**
	 * Creates the container holding the children; subclasses (scenes) create their own kind.
	 *
	 * @param panel the panel of the container
	 * @param layout the layout of the panel, taking the layouter's component
	 */
	protected UIContainer<DashboardContainerElement> createUIContainer(DashboardUIContext dashboardUIContext, LNPanel panel, FormLayout layout,
	        DashboardContainerElement panelElement, UIContainer.Layouter baseComponentLayouter, UIComponentLayoutConfiguration configuration) {
		return new UIContainer<>(panel, layout, panelElement, baseComponentLayouter, configuration);
	}

	private static UIContainer.Layouter createLayouter(DashboardUIContext context, UIComponentLayoutConfiguration configuration) {
		UIComponentLayoutConfiguration.LayoutType layoutType = configuration.getSelectedLayoutType();
		// Tabs are checked first, so editable column widths are ignored for a tabbed container.
		if (layoutType == UIComponentLayoutConfiguration.LayoutType.Tabs) {
			return new UIContainer.TabLayouter();
		}
		// Editable widths give a split pane; it splits side by side only for the horizontal layout
		// type.
		if (configuration.isColumnWidthEditable()) {
			return new UIContainer.SplitPaneLayouter(context, layoutType == UIComponentLayoutConfiguration.LayoutType.Horizontal,
			        configuration.isDividerLocationSavable());
		}
		// Every layout type other than vertical falls back to the horizontal layouter.
		return layoutType == UIComponentLayoutConfiguration.LayoutType.Vertical ? new UIContainer.VerticalLayouter(configuration)
		        : new UIContainer.HorizontalLayouter(configuration);
	}
}
