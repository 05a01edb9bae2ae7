/*
 * Places a type field node in a tree. It holds a fixed parent and a growing list of children, and
 * takes its row format, symbol and display text from the wrapped node.
 */
package com.calnolio.common.dom.repository.util.fieldtypewrapper;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

public class RepositoryTypeFieldNodeWrapper implements RepositoryTypeTreeNode{

	private final RepositoryTypeTreeNode parent;

	private final RepositoryTypeFieldNode delegateNode;

	/**
	 * getChildren returns this list itself, so callers see and can change it. addChild sets no
	 * parent on the child; each child's parent is fixed when it is constructed.
	 */
	private List<RepositoryTypeTreeNode> children = new ArrayList<>();

	public RepositoryTypeFieldNodeWrapper(RepositoryTypeFieldNode delegateNode, RepositoryTypeTreeNode parent) {
		this.delegateNode = delegateNode;
		this.parent = parent;
	}

	@Override
	public RepositoryTypeTreeNode getParent() {
		return parent;
	}

	@Override
	public List<RepositoryTypeTreeNode> getChildren() {
		return children;
	}

	@Override
	public void addChild(RepositoryTypeTreeNode child) {
		children.add(child);
	}

	@Override
	public int getRowFormatID() {
		return delegateNode.getRowFormatID();
	}

	@Override
	@NotNull
	public Symbol getSymbol() {
		return delegateNode.getSymbol();
	}

	public RepositoryTypeFieldNode getDelegateNode() {
		return delegateNode;
	}

	public String toString() {
		return delegateNode.toString();
	}
}
