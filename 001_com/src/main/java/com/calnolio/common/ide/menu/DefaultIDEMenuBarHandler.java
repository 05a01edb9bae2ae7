/*
 * Builds the IDE's main menu bar. fillMenuBar is final, so it always adds the same seven top-level
 * menus in the same order, and subclasses change only their contents by overriding the fill hooks.
 * Each hook turns action keys into items through the context's accelerator manager. A key with no
 * registered listener adds nothing, so a menu can come out shorter than its list of keys or with
 * separators next to each other. The view menu gets no items up front; its controller asks the IDE
 * panel for perspective actions instead.
 */
package com.calnolio.common.ide.menu;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.IDEActionListener;
import com.calnolio.common.ide.action.useractions.NavigateToMarkerAction;
import com.calnolio.common.ide.action.useractions.SetMarkerAction;
import com.calnolio.common.ide.externaleditor.ShowInExplorerAction;
import com.calnolio.common.ide.shortcuts.IDEAcceleratorManager;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.widgets.menu.LNMenu;
import com.calnolio.lisa.widgets.menu.LNMenuBar;
import com.calnolio.lisa.widgets.menu.LNMenuController;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

public class DefaultIDEMenuBarHandler implements IDEMenuBarHandler {

	public DefaultIDEMenuBarHandler() {
		super();
	}

	/**
	 * Each menu is filled completely before it is added to the bar, and the order of the add calls
	 * is the order of the menus on the bar.
	 */
	@Override
	public final void fillMenuBar(IDEContext ideContext, LNMenuBar menuBar) {
		LNMenu ideMenu = new LNMenu((Data) UIText.DE("IDE"));
		fillIDEMenu(ideMenu, ideContext);
		menuBar.add(ideMenu);

		LNMenu projectMenu = new LNMenu((Data) UIText.DE("Projekt"));
		fillProjectMenu(projectMenu, ideContext);
		menuBar.add(projectMenu);
		
		LNMenu editMenu = new LNMenu((Data) UIText.DE("Bearbeiten"));
		fillEditMenu(editMenu, ideContext);
		menuBar.add(editMenu);

		LNMenu executeMenu = new LNMenu((Data) UIText.DE("Ausführen"));
		fillExecuteMenu(executeMenu, ideContext);
		menuBar.add(executeMenu);
		
		LNMenu navigationMenu = new LNMenu((Data) UIText.DE("Navigieren"));
		fillNavigationMenu(navigationMenu, ideContext);
		menuBar.add(navigationMenu);
		
		// This menu gets a controller in place of fixed items, and its actions come from
		// PerspectiveMenuController.getUserActionList.
		menuBar.add(new LNMenu((Data) UIText.DE("Ansicht"), new PerspectiveMenuController(ideContext)));
		
		LNMenu helpMenu = new LNMenu((Data) UIText.DE("Hilfe"));
		fillHelpMenu(helpMenu, ideContext);
		menuBar.add(helpMenu);
	}

	/**
	 * Looks up the listener registered for actionKey and lets it build the item, passing the key
	 * stroke configuration stored under the same key. If no listener is registered, the method
	 * does nothing: no item, no placeholder and no error. The fill hooks rely on this to list keys
	 * that may not exist in every context.
	 */
	protected final void addMenuItem(LNMenu menu, IDEContext ideContext, String actionKey) {
		IDEAcceleratorManager acManager = ideContext.getAcceleratorManager();
		IDEActionListener al = acManager.getActionListener(actionKey);
		if (al != null) {
			menu.add(al.createMenuItem(acManager.getKeyStrokeConfiguration(actionKey)));
		}
	}
	
	protected void fillIDEMenu(LNMenu menu, IDEContext ideContext) {
		addMenuItem(menu, ideContext, "ACTION_CONFIGURE_MENU");
		addMenuItem(menu, ideContext, "ACTION_EXPORT_CONFIGURE_MENU");
		addMenuItem(menu, ideContext, "ACTION_IMPORT_CONFIGURE_MENU");
	}

	protected void fillProjectMenu(LNMenu menu, IDEContext ideContext) {
		addMenuItem(menu, ideContext, "ACTION_COMPILE_PROJECT");
		addMenuItem(menu, ideContext, "ACTION_SYNC_CLASSES_WITH_FOLDER");
		addMenuItem(menu, ideContext, "REFRESH_IDE_PROJECT");
		addMenuItem(menu, ideContext, ShowInExplorerAction.ACTION_KEY);
		menu.addSeparator();
		addMenuItem(menu, ideContext, "EXPORT_TRANSLATIONS");
		addMenuItem(menu, ideContext, "IMPORT_TRANSLATIONS");
		addMenuItem(menu, ideContext, "TRANSLATE_ELEMENTS");
	}
	
	protected void fillEditMenu(LNMenu menu, IDEContext ideContext) {
		addMenuItem(menu, ideContext, "ACTION_UNDO");
		addMenuItem(menu, ideContext, "ACTION_REDO");
		menu.addSeparator();
		addMenuItem(menu, ideContext, "ACTION_CUT_ELEMENT");
		addMenuItem(menu, ideContext, "ACTION_COPY_ELEMENT");
		addMenuItem(menu, ideContext, "ACTION_PASTE_ELEMENT");
		addMenuItem(menu, ideContext, "ACTION_PASTE_REFERENCE");
		addMenuItem(menu, ideContext, "transplantNodeActionKey");
		addMenuItem(menu, ideContext, "ACTION_DELETE_ELEMENT");
		menu.addSeparator();
		addMenuItem(menu, ideContext, "CREATE_NODE_TEMPLATE_ACTION");
		menu.addSeparator();
		addMenuItem(menu, ideContext, "ACTION_PROPERTIES");
	}

	protected void fillExecuteMenu(LNMenu menu, IDEContext ideContext) {
		addMenuItem(menu, ideContext, "ACTION_RUN_PROCESS");
		addMenuItem(menu, ideContext, "ACTION_DEBUG_PROCESS");
		addMenuItem(menu, ideContext, "SELECT_MAIN_CLASS");
		addMenuItem(menu, ideContext, "ACTION_RUN_TASK");
		addMenuItem(menu, ideContext, "ACTION_DEBUG_TASK");
		menu.addSeparator();
		addMenuItem(menu, ideContext, "ACTION_CONFIGURE_EXECUTION");
		addMenuItem(menu, ideContext, "createExecutionConfiguration");
	}

	protected void fillNavigationMenu(LNMenu menu, IDEContext ideContext) {
		addMenuItem(menu, ideContext, "ACTION_NAVIGATE_BACK");
		addMenuItem(menu, ideContext, "ACTION_NAVIGATE_NEXT");
		addMenuItem(menu, ideContext, "ACTION_EXTENDED_SEARCH");
		
		LNMenu quickAccessMenu = new LNMenu((Data) UIText.DE("Schnellzugriffe"));
		// Adds the ten navigate keys for indexes 0 to 9 first, then the ten set-marker keys, so
		// the submenu holds at most 20 items, with all navigation entries before the setting
		// entries.
		for (int i = 0; i < 10; i++) {
			addMenuItem(quickAccessMenu, ideContext, NavigateToMarkerAction.createActionKey(i));
		}
		for (int i = 0; i < 10; i++) {
			addMenuItem(quickAccessMenu, ideContext, SetMarkerAction.createActionKey(i));
		}
		menu.add(quickAccessMenu);
	}
	
	protected void fillHelpMenu(LNMenu menu, IDEContext ideContext) {
		addMenuItem(menu, ideContext, "ACTION_GLOBAL_HELP");
	}
	
	/**
	 * Holds the context so the IDE panel can be looked up at request time instead of when the menu
	 * bar is filled.
	 */
	private class PerspectiveMenuController implements LNMenuController {
		private final IDEContext ideContext;
		public PerspectiveMenuController(final IDEContext ideContext) {
			this.ideContext = ideContext;
		}
	
		/**
		 * Builds a new, empty list on every call and lets the IDE panel fill it. No list is kept
		 * between calls, so each call reflects the panel's perspectives as they are at that
		 * moment.
		 */
		@Override
		public UserActionList getUserActionList() {
			final UserActionList al = new UserActionList();
			this.ideContext.getIDEPanel().fillPerspectivePaneUserActions(al);
			return al;
		}
	}
}
