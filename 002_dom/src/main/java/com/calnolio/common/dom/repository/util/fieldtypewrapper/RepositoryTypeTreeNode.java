package com.calnolio.common.dom.repository.util.fieldtypewrapper;

import com.calnolio.lisa.widgets.treetable.FormatableNode;

import java.util.List;

/**
 * Node of the repository type tree, e.g. a {@link RepositoryTypeFolderNode} or a {@link RepositoryTypeFieldNodeWrapper}.
 */

public interface RepositoryTypeTreeNode extends FormatableNode
{
	RepositoryTypeTreeNode getParent();

	/**
	 * Indexes from this list back the view model's getChild, getIndexOfChild and isLeaf.
	 */
	List<RepositoryTypeTreeNode> getChildren();

	void addChild(RepositoryTypeTreeNode child);
}
