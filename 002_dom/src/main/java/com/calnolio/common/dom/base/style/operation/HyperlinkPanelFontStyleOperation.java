/*
 * Applies the font property to a ConnectionStylePanel as a bold copy, used for its hyperlink font.
 * A null value leaves the panel's font untouched.
 */
package com.calnolio.common.dom.base.style.operation;

import com.calnolio.common.dom.base.style.StyleOperation;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.PropertyType;
import com.calnolio.lisa.widgets.connection.ConnectionStylePanel;

import java.awt.Font;

/**
 * Sets the font of a ConnectionStylePanel, i.e. the configuration panel
 * for hyperlinks.
 */
public class HyperlinkPanelFontStyleOperation implements StyleOperation<ConnectionStylePanel, Font> {

	private HyperlinkPanelFontStyleOperation() {
	}

	@Override
	public PropertyType getPropertyType() {
		return PropertyType.FONT;
	}

	public static final StyleOperation INSTANCE = new HyperlinkPanelFontStyleOperation();

	@Override
	public void executeOperation(final DashboardUIContext context, final ConnectionStylePanel component, final Font newValue) {
		if (newValue != null) {
			// deriveFont(Font.BOLD) keeps the family and size but replaces the style. For example,
			// an italic 11pt font becomes bold 11pt without italics.
			component.setHyperlinkFont(newValue.deriveFont(Font.BOLD));
		}
	}
}
