/*
 * Maps the background-colour style property onto an LNButton. It installs a default background
 * painter built from the configured paint builder, so gradients and other paints are drawn rather
 * than a flat colour. A null value leaves the button's current painter in place.
 */
package com.calnolio.common.dom.base.style.operation;

import com.calnolio.common.dom.base.style.StyleOperation;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.stylesheet.elements.resources.PaintConfigElement;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.PropertyType;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNPaintableUtil;

/**
 * Sets the static (non-animated) paint of the background (button) part of a button.
 */
public class ButtonBackgroundStyleOperation implements StyleOperation<LNButton, PaintConfigElement> {

	private ButtonBackgroundStyleOperation() {
	}

	/**
	 * Shared stateless instance. The private constructor makes it the only one, so every button
	 * uses this object.
	 */
	public static final StyleOperation INSTANCE = new ButtonBackgroundStyleOperation();

	@Override
	public PropertyType getPropertyType() {
		return PropertyType.BACKGROUND_COLOR;
	}

	@Override
	public void executeOperation(final DashboardUIContext context, final LNButton component, final PaintConfigElement newValue) {
		if (newValue != null) {
			component.setBackgroundPainter(new LNPaintableUtil.DefaultBackgroundPainter(newValue.getPaintBuilder()));
		}
	}
}
