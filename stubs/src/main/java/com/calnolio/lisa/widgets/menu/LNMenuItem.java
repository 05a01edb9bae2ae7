package com.calnolio.lisa.widgets.menu;

import javax.swing.JMenuItem;

import com.calnolio.lisa.widgets.util.SwingData;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import ln.base_data.Data;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.menu.LNMenuItem}: a menu entry with a localised text, sized for the UI scale. */
public class LNMenuItem extends JMenuItem {

	private static final long serialVersionUID = 1L;

	private final UIScaleContext uiScaleContext;

	public LNMenuItem(UIScaleContext uiScaleContext) {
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
