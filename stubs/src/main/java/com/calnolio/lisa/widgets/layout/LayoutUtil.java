package com.calnolio.lisa.widgets.layout;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;

import javax.swing.JComponent;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.layout.LayoutUtil}. */
public class LayoutUtil {

	private LayoutUtil() {
	}

	/**
	 * The first line of a component: its own answer when it is an {@link IndividualFirstLineOwner}, else the line of its
	 * font below its top inset, or its whole preferred height when that is smaller.
	 */
	public static FirstLineSize getFirstLineSize(Component component) {
		if (component instanceof IndividualFirstLineOwner) {
			FirstLineSize size = ((IndividualFirstLineOwner) component).getFirstLineSize();
			if (size != null) {
				return size;
			}
		}
		Dimension pref = component.getPreferredSize();
		if (component.getFont() == null) {
			return new FirstLineSize(0, pref.height);
		}
		FontMetrics metrics = component.getFontMetrics(component.getFont());
		int top = 0;
		int bottom = 0;
		if (component instanceof JComponent) {
			Insets insets = ((JComponent) component).getInsets();
			top = insets.top;
			bottom = insets.bottom;
		}
		int line = metrics.getHeight();
		if (top + line + bottom >= pref.height) {
			return new FirstLineSize(0, pref.height);
		}
		return new FirstLineSize(top, line);
	}
}
