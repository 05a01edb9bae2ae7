package com.calnolio.lisa.widgets.util;

import javax.swing.AbstractButton;

import ln.base_data.Data;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.util.LocalizedTextAndToolTipSwingAbstractButton}: a Swing button with a localised text and tool tip. */
public interface LocalizedTextAndToolTipSwingAbstractButton {

	AbstractButton asAbstractButton();

	void setText(Data<?> text);

	void setToolTipText(Data<?> toolTip);
}
