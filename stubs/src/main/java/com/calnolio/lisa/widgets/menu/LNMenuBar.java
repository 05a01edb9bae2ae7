package com.calnolio.lisa.widgets.menu;

import java.awt.Component;

import javax.swing.Box;
import javax.swing.JMenuBar;

import com.calnolio.lisa.applicationframe.UIContainer;

import ln.ui_x.XWindow;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.menu.LNMenuBar}: the menu bar of a window; its
 * menus on the left, other components (e.g. tool buttons) on the right.
 */
public class LNMenuBar extends JMenuBar {

	private static final long serialVersionUID = 1L;

	private final XWindow window;
	private final UIContainer uiContainer;
	private Component glue;

	public LNMenuBar(XWindow window, UIContainer uiContainer) {
		this.window = window;
		this.uiContainer = uiContainer;
	}

	public XWindow getXWindow() {
		return window;
	}

	public UIContainer getUiContainer() {
		return uiContainer;
	}

	/** Adds the menu after the other menus. */
	public LNMenu add(LNMenu menu) {
		if (glue != null) {
			add(menu, getComponentIndex(glue));
		} else {
			super.add(menu);
		}
		return menu;
	}

	/** Adds a component at the right end of the bar. */
	public void addComponent(Component component) {
		if (glue == null) {
			glue = Box.createHorizontalGlue();
			super.add(glue);
		}
		super.add(component);
	}
}
