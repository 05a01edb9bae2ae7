package com.calnolio.lisa.widgets.treetable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.treetable.Node}: a plain tree node with
 * a name and a symbol, for tree tables of simple trees.
 */
public class Node {

	private Node parent;
	private final List<Node> children = new ArrayList<>();
	private Data name;
	private Symbol symbol = Symbol.NIL;

	/**
	 * @param parent the parent the node is added to, or null
	 */
	public Node(Node parent) {
		if (parent != null) {
			parent.addChild(this);
		}
	}

	public Node getParent() {
		return parent;
	}

	/**
	 * Adds the child at the end (taking it from its former parent).
	 */
	public void addChild(Node child) {
		if (child.parent != null) {
			child.parent.children.remove(child);
		}
		child.parent = this;
		children.add(child);
	}

	public void removeChild(Node child) {
		if (children.remove(child)) {
			child.parent = null;
		}
	}

	/**
	 * @return the children, not to be changed
	 */
	public List<Node> getChildren() {
		return Collections.unmodifiableList(children);
	}

	public Data getName() {
		return name;
	}

	public void setName(Data name) {
		this.name = name;
	}

	public Symbol getSymbol() {
		return symbol;
	}

	public void setSymbol(Symbol symbol) {
		this.symbol = symbol == null ? Symbol.NIL : symbol;
	}

	@Override
	public String toString() {
		return name == null ? "" : DisplayDataFormatContextManager.toDisplayString(name);
	}
}
