/*
 * Builds stage elements through createWrapperUIComponent, which returns a StagePanel made from the
 * context, the element and its layout configuration. The plain doCreateComponent path always
 * throws, so callers must use the wrapper method for stages.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder;

import com.calnolio.common.dom.dashboard.elements.AbstractDashboardBuilder;
import com.calnolio.common.dom.dashboard.elements.ui.StageElement;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.dashboard.widgets.UIComponent;

import javax.swing.JComponent;

public class StageBuilder extends AbstractDashboardBuilder<StageElement> {

	public StageBuilder(final StageElement node) {
		super(node);
	}

	@Override public JComponent doCreateComponent(final DashboardUIContext context) {
		throw new UnsupportedOperationException("snh - method not meant to be called");
	}

	@Override public UIComponent<StageElement> createWrapperUIComponent(final DashboardUIContext context) {
		return new StagePanel(context, this.getNode(), this.getLayoutConfiguration());
	}
}
