/*
 * Builds the dashboard widget for a data structure element as a container rather than a single
 * component. createWrapperUIComponent creates a UIContainer over an empty panel, stacks children
 * with a vertical layouter configured from the element's own layout configuration, and fills it
 * through DashboardUtil with UI components built from the element's child components.
 */
package com.calnolio.common.dom.taxonomy.elements.dashboardBuilder;

import com.calnolio.common.dom.dashboard.elements.AbstractDashboardBuilder;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.dashboard.widgets.DashboardUtil;
import com.calnolio.common.dom.dashboard.widgets.UIComponent;
import com.calnolio.common.dom.dashboard.widgets.UIContainer;
import com.calnolio.common.dom.taxonomy.elements.DataStructureElement;
import com.calnolio.lisa.widgets.InnerFormPanel;

import javax.swing.JComponent;

public class DataStructureBuilder extends AbstractDashboardBuilder<DataStructureElement> {

	private static final long serialVersionUID = -9033117352781665127L;

	public DataStructureBuilder(DataStructureElement dataStructureDashboardElement) {
		super(dataStructureDashboardElement);
	}

	@Override
	public JComponent doCreateComponent(DashboardUIContext uiContext) {
		throw new UnsupportedOperationException("snh - not implemented yet: doCreateComponent");
	}

	@Override
	protected UIComponent<DataStructureElement> createWrapperUIComponent(DashboardUIContext uiContext) {
		// Two layout configurations are involved: the element's own configures the vertical
		// layouter for the children, and this builder's is handed to the container itself.
		UIContainer<DataStructureElement> uiContainer = new UIContainer<>(new InnerFormPanel(),
				getNode(),
				new UIContainer.VerticalLayouter(getNode().getLayoutConfiguration()),
				getLayoutConfiguration());
		// Children are attached after the container exists, so each child UI component is placed
		// into this container.
		DashboardUtil.setChildrenUIComponentsOnUIContainer(uiContext, getNode().getChildComponents(), uiContainer, null);
		return uiContainer;
	}
}
