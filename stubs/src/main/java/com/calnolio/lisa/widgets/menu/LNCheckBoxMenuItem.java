package com.calnolio.lisa.widgets.menu;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;

import com.calnolio.lisa.widgets.util.SwingData;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import ln.base_data.Data;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.menu.LNCheckBoxMenuItem}: a menu entry that is checked or not and runs its action when clicked. */
public class LNCheckBoxMenuItem extends JCheckBoxMenuItem {

	private static final long serialVersionUID = 1L;

	private final UIScaleContext uiScaleContext;

	public LNCheckBoxMenuItem(Action action, boolean selected, UIScaleContext uiScaleContext) {
		super(action);
		this.uiScaleContext = uiScaleContext;
		setSelected(selected);
	}

	public UIScaleContext getUIScaleContext() {
		return uiScaleContext;
	}

	public void setText(Data<?> text) {
		setText(SwingData.text(text));
	}
}
