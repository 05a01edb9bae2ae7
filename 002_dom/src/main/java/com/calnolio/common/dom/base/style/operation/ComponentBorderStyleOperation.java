/*
 * Applies a stylesheet border to a JComponent through setBorder, with one stateless instance
 * shared by all components.
 */
package com.calnolio.common.dom.base.style.operation;

import com.calnolio.common.dom.base.style.StyleOperation;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.PropertyType;

import javax.swing.JComponent;
import javax.swing.border.Border;

/**
 * Sets the border of a JComponent.
 */
public class ComponentBorderStyleOperation implements StyleOperation<JComponent, Border> {

	private ComponentBorderStyleOperation() {
	}

	public static final StyleOperation INSTANCE = new ComponentBorderStyleOperation();

	@Override
	public PropertyType getPropertyType() {
		return PropertyType.BORDER;
	}

	@Override
	public void executeOperation(final DashboardUIContext context, final JComponent component, final Border newValue) {
		// A null value keeps whatever border the component already has instead of clearing it.
		if (newValue != null) {
			component.setBorder(newValue);
		}
	}

}
