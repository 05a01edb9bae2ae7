package com.calnolio.lisa.widgets.util;

import javax.swing.JComponent;

import ln.base_data.Data;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.util.LocalizedTextAndToolTipJComponent}: a component with a localised text and tool tip. */
public interface LocalizedTextAndToolTipJComponent {

	JComponent asJComponent();

	void setText(Data<?> text);

	void setToolTipText(Data<?> toolTip);
}
