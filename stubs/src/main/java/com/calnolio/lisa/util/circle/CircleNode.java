package com.calnolio.lisa.util.circle;

import java.util.Iterator;

/** Stands in for the framework type {@code com.calnolio.lisa.util.circle.CircleNode}: a node of a graph checked for circles. */
public interface CircleNode {

	/** The nodes this node leads to directly. Nodes are told apart by {@code equals}. */
	Iterator<? extends CircleNode> getDescendants();
}
