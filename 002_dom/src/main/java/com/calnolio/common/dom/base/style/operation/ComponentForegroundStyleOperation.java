/*
 * Routes the font-colour property to a component's foreground. LN paintable components receive the
 * whole paint builder, so gradients can be drawn. Plain Swing components only get a colour when
 * the value is a plain colour element, and a null value changes nothing.
 */
package com.calnolio.common.dom.base.style.operation;

import com.calnolio.common.dom.base.style.StyleOperation;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.stylesheet.elements.resources.PaintConfigElement;
import com.calnolio.common.dom.stylesheet.elements.resources.color.ColorConfigElement;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.PropertyType;
import com.calnolio.lisa.widgets.LNPaintableComponent;

import java.awt.Color;
import java.awt.Component;

/**
 * Sets the static (non-animated) paint of the foreground of a component.
 */
public class ComponentForegroundStyleOperation implements StyleOperation<Component, PaintConfigElement> {

	private ComponentForegroundStyleOperation() {
	}

	@Override
	public PropertyType getPropertyType() {
		return PropertyType.FONT_COLOR;
	}

	public static final StyleOperation INSTANCE = new ComponentForegroundStyleOperation();

	@Override
	public void executeOperation(final DashboardUIContext context, final Component component, final PaintConfigElement newValue) {
		if (newValue != null) {
			// Any other paint aimed at a plain Swing component is dropped, because
			// Component.setForeground only accepts a Color. The cast relies on a colour element's
			// builder returning a Color from getPaint.
			if (component instanceof LNPaintableComponent) {
				((LNPaintableComponent) component).setForegroundPaintBuilder(newValue.getPaintBuilder());
			} else if (newValue instanceof ColorConfigElement) {
				component.setForeground((Color) newValue.getPaintBuilder().getPaint());//Just for plain Swing components
			}
		}
	}
}
