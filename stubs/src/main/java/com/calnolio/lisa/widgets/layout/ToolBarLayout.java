package com.calnolio.lisa.widgets.layout;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JSeparator;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.layout.ToolBarLayout}: lays tool bar components side by side, separators as full-height lines. */
public class ToolBarLayout extends HorizontalFormFlowLayout {

	public ToolBarLayout(JComponent component) {
		super(component, FormGap.GAP_BETWEEN_TOOL_BAR_BUTTONS, false);
	}

	/** Adds the component right of the others. */
	public void addToolBarComponent(Component component) {
		if (component instanceof JSeparator) {
			((JSeparator) component).setOrientation(JSeparator.VERTICAL);
			addColumn(component, FormAlignment.VERTICAL_FILL);
		} else {
			addColumn(component, FormAlignment.WEST);
		}
	}
}
