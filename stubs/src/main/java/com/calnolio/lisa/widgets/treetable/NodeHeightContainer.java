package com.calnolio.lisa.widgets.treetable;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.treetable.NodeHeightContainer}: the
 * height the user gave the row of a node.
 */
public class NodeHeightContainer {

	private final Object node;
	private final int height;

	public NodeHeightContainer(Object node, int height) {
		this.node = node;
		this.height = height;
	}

	public Object getNode() {
		return node;
	}

	public int getHeight() {
		return height;
	}
}
