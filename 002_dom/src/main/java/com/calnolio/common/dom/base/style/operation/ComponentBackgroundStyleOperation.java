/*
 * Installs a default background painter, built from the configured paint builder, for the
 * background-colour property. A null value leaves the painter unchanged. Unlike the opacity
 * variant, this operation never touches the opaque flag or the plain Swing background colour.
 */
package com.calnolio.common.dom.base.style.operation;

import com.calnolio.common.dom.base.style.StyleOperation;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.stylesheet.elements.resources.PaintConfigElement;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.PropertyType;
import com.calnolio.lisa.widgets.LNPaintableComponent;
import com.calnolio.lisa.widgets.LNPaintableUtil;

import java.awt.Component;

/**
 * Sets the static (non-animated) paint of the background of a component.
 */
public class ComponentBackgroundStyleOperation implements StyleOperation<Component, PaintConfigElement> {

	private ComponentBackgroundStyleOperation() {
	}

	public static final StyleOperation INSTANCE = new ComponentBackgroundStyleOperation();

	@Override
	public PropertyType getPropertyType() {
		return PropertyType.BACKGROUND_COLOR;
	}

	@Override
	public void executeOperation(final DashboardUIContext context, final Component component, final PaintConfigElement newValue) {
		// The cast below is not guarded by a type check, so every component given this operation
		// must implement LNPaintableComponent.
		if (newValue != null) {
			((LNPaintableComponent) component).setBackgroundPainter(new LNPaintableUtil.DefaultBackgroundPainter(newValue.getPaintBuilder()));
		}
	}
}
