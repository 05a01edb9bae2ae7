/*
 * Passes the font-colour paint builder to an LNHyperlink's foreground, so the link text can be
 * drawn with any configured paint. A null value leaves it unchanged. Unlike the general foreground
 * operation, there is no fallback for plain Swing components.
 */
package com.calnolio.common.dom.base.style.operation;

import com.calnolio.common.dom.base.style.StyleOperation;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.stylesheet.elements.resources.PaintConfigElement;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.PropertyType;
import com.calnolio.lisa.widgets.LNHyperlink;

/**
 * Sets the paint of an hyperlink.
 */
public class HyperlinkForegroundStyleOperation implements StyleOperation<LNHyperlink, PaintConfigElement> {

	private HyperlinkForegroundStyleOperation() {
	}

	public static final HyperlinkForegroundStyleOperation INSTANCE = new HyperlinkForegroundStyleOperation();

	@Override
	public PropertyType getPropertyType() {
		return PropertyType.FONT_COLOR;
	}

	@Override
	public void executeOperation(final DashboardUIContext context, final LNHyperlink component, final PaintConfigElement newValue) {
		if (newValue != null) {
			component.setForegroundPaintBuilder(newValue.getPaintBuilder());
		}
	}
}
