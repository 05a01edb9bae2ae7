package com.calnolio.lisa.widgets.menu;

import javax.swing.JMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import com.calnolio.lisa.widgets.util.SwingData;

import ln.base_data.Data;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.menu.LNMenu}: a menu with a localised name; with a
 * controller it takes its entries from the controller's user actions each time it opens.
 */
public class LNMenu extends JMenu {

	private static final long serialVersionUID = 1L;

	public LNMenu(Data<?> text) {
		super(SwingData.text(text));
	}

	public LNMenu(Data<?> text, LNMenuController controller) {
		this(text);
		addMenuListener(new MenuListener() {
			@Override
			public void menuSelected(MenuEvent e) {
				removeAll();
				controller.getUserActionList().fillMenu(LNMenu.this);
			}

			@Override
			public void menuDeselected(MenuEvent e) {
				// the entries stay until the next opening
			}

			@Override
			public void menuCanceled(MenuEvent e) {
				// as deselected
			}
		});
	}
}
