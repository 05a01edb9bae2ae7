package com.calnolio.lisa.widgets.table;

import java.util.EventObject;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.table.LNTableUserInteractionEvent}.
 * <p>
 * A user interaction with a table. The types are shared with the tree table: {@link #CLICK},
 * {@link #INTERACT} (double click, single click on a single-click cell, click on a column label),
 * {@link #POPUP}, and the keys {@link #KEY_SPACE}, {@link #KEY_ENTER}, {@link #KEY_INSERT},
 * {@link #KEY_LEFT}, {@link #KEY_RIGHT}.
 */
public class LNTableUserInteractionEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public static final int CLICK = 1;
	public static final int POPUP = 2;
	public static final int INTERACT = 3;
	public static final int KEY_SPACE = 6;
	public static final int KEY_ENTER = 7;
	public static final int KEY_INSERT = 8;
	public static final int KEY_LEFT = 9;
	public static final int KEY_RIGHT = 10;

	private final int type;
	private final LNTableContext tableContext;
	private boolean consumed;

	public LNTableUserInteractionEvent(Object source, int type, LNTableContext tableContext) {
		super(source);
		this.type = type;
		this.tableContext = tableContext;
	}

	public int getType() {
		return type;
	}

	public LNTableContext getTableContext() {
		return tableContext;
	}

	/**
	 * Marks the interaction as handled: the table does nothing more with it.
	 */
	public void consume() {
		consumed = true;
	}

	public boolean isConsumed() {
		return consumed;
	}
}
