package com.calnolio.lisa.widgets.treetable;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.treetable.TreeDataItem}: a value to
 * write into a node's column.
 */
public class TreeDataItem {

	private final Object node;
	private final int column;
	private final Object value;

	public TreeDataItem(Object node, int column, Object value) {
		this.node = node;
		this.column = column;
		this.value = value;
	}

	public Object getNode() {
		return node;
	}

	public int getColumn() {
		return column;
	}

	public Object getValue() {
		return value;
	}
}
