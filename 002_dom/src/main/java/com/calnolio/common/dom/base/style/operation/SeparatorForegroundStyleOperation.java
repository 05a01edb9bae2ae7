/*
 * Routes the font-colour property to a separator component's paint builder, which sets the
 * separator's fill. So the default separator list colours separators through the same property as
 * text. A null value leaves the existing paint builder in place.
 */
package com.calnolio.common.dom.base.style.operation;

import com.calnolio.common.dom.base.style.StyleOperation;
import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.SeparatorBuilder;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.stylesheet.elements.resources.PaintConfigElement;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.PropertyType;

/**
 * Sets the paint (fill color) of a Separator element.
 */
public class SeparatorForegroundStyleOperation implements StyleOperation<SeparatorBuilder.SeparatorComponent, PaintConfigElement> {

	private SeparatorForegroundStyleOperation() {
	}

	@Override
	public PropertyType getPropertyType() {
		return PropertyType.FONT_COLOR;
	}

	/**
	 * Shared stateless instance, typed as the concrete class rather than the raw interface.
	 */
	public static final SeparatorForegroundStyleOperation INSTANCE = new SeparatorForegroundStyleOperation();

	@Override
	public void executeOperation(final DashboardUIContext context, final SeparatorBuilder.SeparatorComponent component, final PaintConfigElement newValue) {
		if (newValue != null) {
			component.setSeparatorPaintBuilder(newValue.getPaintBuilder());
		}
	}
}
