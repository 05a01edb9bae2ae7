package com.calnolio.lisa.widgets.menu;

import javax.swing.JRadioButtonMenuItem;

import com.calnolio.lisa.widgets.util.SwingData;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import ln.base_data.Data;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.menu.LNRadioButtonMenuItem}: a menu entry to choose one of several values. */
public class LNRadioButtonMenuItem extends JRadioButtonMenuItem {

	private static final long serialVersionUID = 1L;

	private final UIScaleContext uiScaleContext;

	public LNRadioButtonMenuItem(UIScaleContext uiScaleContext) {
		super();
		this.uiScaleContext = uiScaleContext;
	}

	public UIScaleContext getUIScaleContext() {
		return uiScaleContext;
	}

	public void setText(Data<?> text) {
		setText(SwingData.text(text));
	}
}
