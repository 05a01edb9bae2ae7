package com.calnolio.lisa.widgets.treetable;

import java.util.EventObject;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.treetable.LNTreeTableModelEvent}: a
 * tree table model or format model changed.
 */
public class LNTreeTableModelEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final Type type;

	public LNTreeTableModelEvent(Object source, Type type) {
		super(source);
		this.type = type;
	}

	public Type getType() {
		return type;
	}

	/**
	 * Stands in for the framework type {@code com.calnolio.lisa.widgets.treetable.LNTreeTableModelEvent.Type}.
	 */
	public enum Type {
		/** The tree may have changed anywhere (nodes, root, columns): everything is read again. */
		TOTAL_RESET,
		/** Values of nodes changed, the tree did not. */
		DATA_CHANGED,
		/** Column widths changed. */
		COLUMN_WIDTH_CHANGED,
		/** Row heights changed. */
		ROW_HEIGHT_CHANGED
	}
}
