package com.calnolio.lisa.widgets.tabbedpane;

import java.awt.Component;

import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

import com.calnolio.lisa.useraction.UserActionList;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.tabbedpane.PopupManager}.
 * <p>
 * Shows popup menus at a component.
 */
public final class PopupManager {

	private PopupManager() {
	}

	/**
	 * Shows the entries of {@code list} as popup menu at ({@code x}, {@code y}) of {@code invoker}.
	 *
	 * @param selectFirst whether the first item is selected at once (for keyboard use)
	 */
	public static void showPopup(UserActionList list, Component invoker, int x, int y, boolean selectFirst) {
		showPopup(list.createPopupMenu(), invoker, x, y, selectFirst);
	}

	/**
	 * Shows {@code menu} at ({@code x}, {@code y}) of {@code invoker}.
	 *
	 * @param selectFirst whether the first item is selected at once (for keyboard use)
	 */
	public static void showPopup(JPopupMenu menu, Component invoker, int x, int y, boolean selectFirst) {
		if (menu.getComponentCount() == 0) {
			return;
		}
		menu.show(invoker, x, y);
		if (selectFirst) {
			for (MenuElement element : menu.getSubElements()) {
				MenuSelectionManager.defaultManager().setSelectedPath(new MenuElement[] { menu, element });
				break;
			}
		}
	}
}
