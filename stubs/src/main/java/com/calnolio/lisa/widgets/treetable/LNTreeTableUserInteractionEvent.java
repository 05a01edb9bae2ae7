package com.calnolio.lisa.widgets.treetable;

import com.calnolio.lisa.widgets.table.LNTableUserInteractionEvent;

import java.util.EventObject;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.treetable.LNTreeTableUserInteractionEvent}.
 * <p>
 * A user interaction with a tree table; the types are those of {@link LNTableUserInteractionEvent}
 * (e.g. 3 a double click, 7 the Enter key).
 */
public class LNTreeTableUserInteractionEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final int type;
	private final LNTreeTableContext treeTableContext;
	private boolean consumed;

	public LNTreeTableUserInteractionEvent(Object source, int type, LNTreeTableContext treeTableContext) {
		super(source);
		this.type = type;
		this.treeTableContext = treeTableContext;
	}

	public int getType() {
		return type;
	}

	public LNTreeTableContext getTreeTableContext() {
		return treeTableContext;
	}

	/**
	 * Marks the interaction as handled: the tree table does nothing more with it (e.g. no expanding on
	 * double click).
	 */
	public void consume() {
		consumed = true;
	}

	public boolean isConsumed() {
		return consumed;
	}
}
