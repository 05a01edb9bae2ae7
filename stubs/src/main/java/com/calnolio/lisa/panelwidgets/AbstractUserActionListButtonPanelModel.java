package com.calnolio.lisa.panelwidgets;

import com.calnolio.lisa.useraction.UserActionList;

import ln.base_data.other.Symbol;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.panelwidgets.AbstractUserActionListButtonPanelModel}.
 * <p>
 * The model of a {@link PanelUserActionListButton}: key {@value #KEY_SYMBOL} holds the button's {@link Symbol}, key
 * {@value #KEY_USER_ACTION_LIST} the {@link UserActionList} of its menu.
 */
public abstract class AbstractUserActionListButtonPanelModel extends MapPanelModel {

	/** Key of the symbol the button shows. */
	public static final String KEY_SYMBOL = "symbol";
	/** Key of the menu's user actions. */
	public static final String KEY_USER_ACTION_LIST = "userActionList";

	protected AbstractUserActionListButtonPanelModel() {
	}

	/** @return the symbol the button shows, or null */
	public Symbol getSymbol() {
		Object symbol = get(KEY_SYMBOL);
		return symbol instanceof Symbol ? (Symbol) symbol : null;
	}

	/** @return the actions of the button's menu, or null */
	public UserActionList getUserActionList() {
		Object list = get(KEY_USER_ACTION_LIST);
		return list instanceof UserActionList ? (UserActionList) list : null;
	}
}
