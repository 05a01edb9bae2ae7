/*
 * Builds the dashboard widget for a cube element as a CubeUIComponent that wraps an explorer or
 * pivot panel, chosen by the element's selected look-and-feel type. Components are created only
 * through createWrapperUIComponent, since doCreateComponent rejects every call. The usable
 * callback comes from the wrapper's panel.
 */
package com.calnolio.common.dom.taxonomy.elements.dashboardBuilder;

import com.calnolio.common.dom.dashboard.elements.AbstractDashboardBuilder;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.dashboard.widgets.UIComponent;
import com.calnolio.common.dom.taxonomy.elements.CubeElement;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.AbstractCubeElementPanel;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.explorer.ExplorerCubeElementPanel;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.pivot.PivotCubeElementPanel;
import com.calnolio.lisa.widgets.Usable;

import javax.swing.JComponent;

public class CubeBuilder extends AbstractDashboardBuilder<CubeElement> {

	private static final long serialVersionUID = -3655325120636689757L;

	public CubeBuilder(CubeElement dashboardElement) {
		super(dashboardElement);
	}

	@Override
	public UIComponent<CubeElement> createWrapperUIComponent(DashboardUIContext uiContext) {
		AbstractCubeElementPanel panel = createPanel(uiContext);

		return new CubeUIComponent(panel, getNode(), getLayoutConfiguration());
	}

	@Override
	public JComponent doCreateComponent(DashboardUIContext uiContext) {
		throw new UnsupportedOperationException("Not meant to be called");
	}

	@Override
	protected Usable.Callback getUsableCallback(UIComponent uiComponent, DashboardUIContext uiContext) {
		return ((CubeUIComponent) uiComponent).getUsableCallback();
	}

	private AbstractCubeElementPanel createPanel(DashboardUIContext uiContext) {
		CubeElement dashboardElement = getNode();
		try {
			// ExplorerDetail yields the explorer panel and Pivottabelle the pivot panel; any other
			// type throws IllegalArgumentException.
			switch (dashboardElement.getLayoutConfiguration().getSelectedLookAndFeelType()) {
				case ExplorerDetail:
					return ExplorerCubeElementPanel.createPanel(dashboardElement, uiContext);
				case Pivottabelle:
					return PivotCubeElementPanel.createPanel(dashboardElement, uiContext);
				default:
					throw new IllegalArgumentException("snh: look and feel type " + dashboardElement.getLayoutConfiguration().getSelectedLookAndFeelType() + " is not supported.");
			}
		} catch (UnsupportedOperationException exception) {
			throw unwrapException(exception);
		}
	}

	private static UnsupportedOperationException unwrapException(UnsupportedOperationException exception) {
		return exception;
	}

}
