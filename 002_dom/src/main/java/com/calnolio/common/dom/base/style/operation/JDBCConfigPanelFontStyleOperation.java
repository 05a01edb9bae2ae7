/*
 * Applies one font to a JDBCConfigPanel in two forms: unchanged for its labels and as a bold copy
 * for its hyperlinks.
 */
package com.calnolio.common.dom.base.style.operation;

import com.calnolio.common.dom.base.style.StyleOperation;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.PropertyType;
import com.calnolio.lisa.jdbc.JDBCConfigPanel;

import java.awt.Font;

/**
 * Sets the label font and a bold hyperlink font of a JDBCConfigPanel.
 */
public class JDBCConfigPanelFontStyleOperation implements StyleOperation<JDBCConfigPanel, Font> {

	private JDBCConfigPanelFontStyleOperation() {
	}

	@Override
	public PropertyType getPropertyType() {
		return PropertyType.FONT;
	}

	public static final StyleOperation INSTANCE = new JDBCConfigPanelFontStyleOperation();

	@Override
	public void executeOperation(final DashboardUIContext context, final JDBCConfigPanel component, final Font newValue) {
		// Null is passed through to both setters rather than ignored. Otherwise a 12pt plain font
		// gives 12pt plain labels and 12pt bold hyperlinks.
		component.setHyperlinkFont(newValue == null ? null : newValue.deriveFont(Font.BOLD));
		component.setLabelFont(newValue);
	}
}
