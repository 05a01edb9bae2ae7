package com.calnolio.lisa.widgets.tabbedpane;

import java.util.EventObject;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.tabbedpane.LNTabbedPaneModelEvent}.
 * <p>
 * A change of a {@link DefaultLNTabbedPaneModel}; the action type says which kind.
 */
public class LNTabbedPaneModelEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/** Tabs were added or removed. */
	public static final int TABS_CHANGED = 0;
	/** Another tab became the current one. */
	public static final int CURRENT_TAB_CHANGED = 1;
	/** Title, symbol, tooltip or colour of a tab changed. */
	public static final int PROPERTIES_CHANGED = 2;

	private final int actionType;
	private final int tabIndex;

	public LNTabbedPaneModelEvent(DefaultLNTabbedPaneModel source, int actionType, int tabIndex) {
		super(source);
		this.actionType = actionType;
		this.tabIndex = tabIndex;
	}

	/** @return {@link #TABS_CHANGED}, {@link #CURRENT_TAB_CHANGED} or {@link #PROPERTIES_CHANGED} */
	public int getActionType() {
		return actionType;
	}

	/** @return the index of the tab concerned, -1 when several or none */
	public int getTabIndex() {
		return tabIndex;
	}
}
