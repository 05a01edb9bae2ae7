/*
 * Stores a display text, a symbol and an ordered child list for a grouping node of the selection
 * tree. Children are only ever appended, and getChildren hands out the live list that the view
 * model reads for counts, indices and leaf checks.
 */
package com.calnolio.common.dom.repository.util.fieldtypewrapper;

import com.calnolio.lisa.util.Resources;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Folder node of the repository type tree, grouping other {@link RepositoryTypeTreeNode}s under a display text.
 */

class RepositoryTypeFolderNode implements RepositoryTypeTreeNode
{
	private final Symbol symbol;
	private final UIText text;
	private final RepositoryTypeTreeNode parent;
	private final List<RepositoryTypeTreeNode> children = new ArrayList<>();

	RepositoryTypeFolderNode(final @NotNull UIText text, final @NotNull Symbol symbol, final @Nullable RepositoryTypeTreeNode parent)
	{
		this.symbol = symbol;
		this.text = text;
		this.parent = parent;
	}

	RepositoryTypeFolderNode(final @NotNull UIText text, final @Nullable RepositoryTypeTreeNode parent)
	{
		// Folders without their own icon use Symbol.NIL.
		this(text, Symbol.NIL, parent);
	}

	@Override
	public RepositoryTypeTreeNode getParent()
	{
		return parent;
	}

	@Override
	public List<RepositoryTypeTreeNode> getChildren()
	{
		return children;
	}

	@Override
	public void addChild(RepositoryTypeTreeNode child)
	{
		children.add(child);
	}

	@Override
	public int getRowFormatID()
	{
		// A folder without a parent is a tree root and gets the blue top-level format; every
		// nested folder gets the standard bold one.
		return (getParent() == null) ? Resources.FORMAT_FOLDER_1_BLUE : Resources.FORMAT_FOLDER_4_STANDARD_BOLD;
	}

	@Override
	public @NotNull Symbol getSymbol()
	{
		return symbol;
	}

	@Override
	public String toString()
	{
		// The label is the UIText rendered through the current display format context.
		return DisplayDataFormatContextManager.toDisplayString((Data) text);
	}
}
