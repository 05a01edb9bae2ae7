/*
 * A tree node built by IDEGridTreeModel. The identifier, level and source-row index are fixed at
 * construction, while the name and symbol are observable values. addChild keeps each child's
 * parent link in step with the parent's children list. A NIL symbol yields no image.
 */
package com.calnolio.common.ide.nodes.ui.visuals.control.tree;

import com.calnolio.binding.collection.list.W_ObservableList;

import ln.base_binding.notnull.ObservableNotNull;
import ln.base_binding.notnull.SimpleNotNull;
import ln.base_data.Data;
import ln.base_data.other.Image;
import ln.base_data.other.Symbol;
import ln.ui_node.UIImageView;
import ln.ui_visual.control.ControlFactory;
import ln.ui_visual.image.ImageView;

import org.jetbrains.annotations.NotNull;

public class TreeModelNode {

	private final W_ObservableList<TreeModelNode> children = W_ObservableList.of();
	private final int level;
	private final int index;
	private final Data identifier;
	private final ObservableNotNull<Data> name;
	private final ObservableNotNull<Symbol> symbol;
	private ImageView image;
	private TreeModelNode parent;



	TreeModelNode(Data identifier, Data name, @NotNull Symbol symbol, int level, int index) {
		this.identifier = identifier;
		this.name = new SimpleNotNull<>(name);
		this.symbol = new SimpleNotNull<>(symbol);
		this.level = level;
		this.index = index;
	}

	public Data getIdentifier() {
		return identifier;
	}

	public ObservableNotNull<Data> getName() {
		return name;
	}

	public ObservableNotNull<Symbol> getSymbol() {
		return symbol;
	}

	/**
	 * The image is created once from the symbol's value at the first call and then cached, so a
	 * later symbol change does not update it.
	 */
	public ImageView getImage() {
		if (this.image == null) {
			this.image = this.symbol.get().isNIL() ? null : ControlFactory.createImage(this.symbol.get());
		}

		return this.image;
	}

	/**
	 * Unlike getImage, this builds a new UIImageView on every call.
	 */
	public UIImageView getUiImage() {
		return this.symbol.get().isNIL() ? null : UIImageView.create(Image.valueOf(this.symbol.get()));
	}

	int getIndex() {
		return index;
	}

	public W_ObservableList<TreeModelNode> getChildren() {
		return children;
	}

	/**
	 * The parent link is set before inject, so the child already knows its parent when the list
	 * reports the addition.
	 */
	void addChild(TreeModelNode treeModelNode) {
		treeModelNode.parent = this;
		children.inject(treeModelNode);
	}

	int getLevel() {
		return level;
	}


	TreeModelNode getParent() {
		return parent;
	}

	void setParent(TreeModelNode parent) {
		this.parent = parent;
	}

}
