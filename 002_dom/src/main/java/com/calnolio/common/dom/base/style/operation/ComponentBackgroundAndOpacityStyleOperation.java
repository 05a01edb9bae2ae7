/*
 * Applies a background paint to any JComponent and sets its opaque flag from the paint's
 * transparency. LN paintable components get a background painter plus a solid background colour
 * taken from the paint's start colour. Plain Swing components only receive a colour when the value
 * is a plain colour element.
 */
package com.calnolio.common.dom.base.style.operation;

import com.calnolio.common.dom.base.style.StyleOperation;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.stylesheet.elements.resources.PaintConfigElement;
import com.calnolio.common.dom.stylesheet.elements.resources.color.ColorConfigElement;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.PropertyType;
import com.calnolio.lisa.widgets.LNPaintableComponent;
import com.calnolio.lisa.widgets.LNPaintableUtil;
import com.calnolio.lisa.widgets.PaintBuilder;
import com.calnolio.lisa.widgets.PaintableColor;

import java.awt.Color;
import java.awt.Transparency;

import javax.swing.JComponent;

/**
 * Sets both the background paint of a component and an opaque state judged by its transparency.
 */
public class ComponentBackgroundAndOpacityStyleOperation implements StyleOperation<JComponent, PaintConfigElement> {

	private ComponentBackgroundAndOpacityStyleOperation() {
	}

	public static final ComponentBackgroundAndOpacityStyleOperation INSTANCE = new ComponentBackgroundAndOpacityStyleOperation();

	@Override
	public PropertyType getPropertyType() {
		return PropertyType.BACKGROUND_COLOR;
	}

	@Override
	public void executeOperation(final DashboardUIContext context, final JComponent component, final PaintConfigElement newValue) {
		if (newValue != null) {
			// TODO: Transparency is not all! (just for now it is...)
			component.setOpaque(newValue.getPaintBuilder().getPaint(0, 0, 1, 1).getTransparency() == Transparency.OPAQUE);
			if (component instanceof LNPaintableComponent) {
				final PaintBuilder paintBuilder = newValue.getPaintBuilder();
				((LNPaintableComponent) component).setBackgroundPainter(new LNPaintableUtil.DefaultBackgroundPainter(paintBuilder));
				// The start colour is computed for the component's current bounds. Only its red,
				// green and blue feed the PaintableColor, which also keeps the paint builder.
				final Color c = paintBuilder.getStartColor(component.getX(), component.getY(), component.getWidth(), component.getHeight());
				final PaintableColor bgColor = new PaintableColor(c.getRed(), c.getGreen(), c.getBlue());
				bgColor.setPaintBuilder(paintBuilder);
				component.setBackground(bgColor);
			} else if (newValue instanceof ColorConfigElement) {
				component.setBackground((Color) newValue.getPaintBuilder().getPaint());//Just for plain Swing components
			}
		}
	}
}
