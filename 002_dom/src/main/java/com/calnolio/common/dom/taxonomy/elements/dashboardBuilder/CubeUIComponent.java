/*
 * Wraps a cube element panel as a dashboard UI component and exposes that panel for focus requests
 * and usability callbacks.
 */
package com.calnolio.common.dom.taxonomy.elements.dashboardBuilder;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.dashboard.widgets.DefaultDOMDashboardTargetPanel;
import com.calnolio.common.dom.dashboard.widgets.UIComponent;
import com.calnolio.common.dom.dashboard.widgets.UIComponentLayoutConfiguration;
import com.calnolio.common.dom.taxonomy.elements.CubeElement;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.AbstractCubeElementPanel;
import com.calnolio.lisa.widgets.Usable;

import ln.base_data.other.UUID;

import org.jetbrains.annotations.Nullable;

public final class CubeUIComponent extends UIComponent<CubeElement> {

	private static final long serialVersionUID = -952288592465616117L;

	private final AbstractCubeElementPanel panel;

	public CubeUIComponent(AbstractCubeElementPanel panel, CubeElement node,
						   UIComponentLayoutConfiguration layoutConfiguration) {
		super(panel, node, layoutConfiguration);
		this.panel = panel;
	}

	@Override
	public void requestFocusFor(UUID fieldGroupID, DefaultDOMDashboardTargetPanel.ComponentFocus componentFocus, @Nullable AbstractDOMNode node, @Nullable Integer keyValuePriority) {
		makeVisible();
		panel.setFocus(fieldGroupID, componentFocus);
	}

	/**
	 * The panel itself serves as the Usable.Callback, so CubeBuilder passes usability decisions
	 * straight to it.
	 */
	public Usable.Callback getUsableCallback() {
		return panel;
	}
}
