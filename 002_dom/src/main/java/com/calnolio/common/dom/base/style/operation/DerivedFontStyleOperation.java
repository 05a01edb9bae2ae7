/*
 * Sets a component's font to a copy of the incoming font with a fixed style. The only instance
 * applies Font.BOLD for the font property.
 */
package com.calnolio.common.dom.base.style.operation;

import com.calnolio.common.dom.base.style.StyleOperation;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.PropertyType;

import java.awt.Component;
import java.awt.Font;

/**
 * Derives a font from another font adding one style like Font.BOLD or Font.ITALIC.
 */
public class DerivedFontStyleOperation implements StyleOperation<Component, Font> {

	private final int style;

	private DerivedFontStyleOperation(final int styleNewFont) {
		this.style = styleNewFont;
	}

	@Override
	public PropertyType getPropertyType() {
		return PropertyType.FONT;
	}

	public static final StyleOperation INSTANCE_BOLD = new DerivedFontStyleOperation(Font.BOLD);

	@Override
	public void executeOperation(final DashboardUIContext context, final Component component, final Font newValue) {
		// deriveFont(int) replaces the style rather than adding to it. So an italic 12pt font
		// becomes bold 12pt, not bold italic.
		component.setFont(newValue.deriveFont(style));
	}
}
