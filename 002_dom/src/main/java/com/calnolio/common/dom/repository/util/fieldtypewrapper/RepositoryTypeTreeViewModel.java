/*
 * Adapts a RepositoryTypeTreeNode tree to the tree-table view model. Structure queries are
 * answered from each node's parent and child list, and the single column shows the node object
 * itself, which formats itself as a FormatableNode. The model is read-only, and getNodeInTree maps
 * a field node back to the wrapper that displays it.
 */
package com.calnolio.common.dom.repository.util.fieldtypewrapper;

import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;
import com.calnolio.lisa.widgets.treetable.FormatableNode;

import java.util.Iterator;

import ln.base_util.IteratorUtil;
import ln.base_util.Tree;

/**
 * View model for showing a {@code RepositoryTypeTreeNode} tree in the UI.
 */

public class RepositoryTypeTreeViewModel extends AbstractLNTreeTableViewModel
{
	public RepositoryTypeTreeViewModel(RepositoryTypeTreeNode rootNodes)
	{
		super(rootNodes);
	}

	public Object getParent(Object relShip)
	{
		return ((RepositoryTypeTreeNode) relShip).getParent();
	}

	@Override
	public Object getChild(Object relShip, int idx)
	{
		return ((RepositoryTypeTreeNode) relShip).getChildren().get(idx);
	}

	@Override
	public int getChildCount(Object relShip)
	{
		return ((RepositoryTypeTreeNode) relShip).getChildren().size();
	}

	public int getIndexOfChild(Object relShip, Object childRelShip)
	{
		// indexOf compares with equals on the child list and returns -1 when the child is not
		// below relShip.
		return ((RepositoryTypeTreeNode) relShip).getChildren().indexOf(childRelShip);
	}

	public boolean isLeaf(Object relShip)
	{
		// Leaf status follows the current child count, so an empty folder is shown as a leaf.
		return ((RepositoryTypeTreeNode) relShip).getChildren().isEmpty();
	}

	@Override
	public Object getDataItem(Object relShip, int col)
	{
		return relShip;
	}

	@Override
	public int getColumnCount()
	{
		return 1;
	}

	public int getColumnLabelRowCount()
	{
		return 0;
	}

	@Override
	public Object getColumnLabel(int col, int row)
	{
		throw new UnsupportedOperationException("snh - no labels here");
	}

	/**
	 * Edits are always refused.
	 */
	protected boolean setDataItem(Object relShip, int col, Object obj)
	{
		return false;
	}

	/**
	 * Iterates through the Tree in the {@code ViewModel} until the {@code RepositoryTypeFieldNode} was found.
	 * 
	 * @param repositoryNode
	 *        the {@code RepositoryTypeFieldNode} to be found in the tree
	 * @return the {@code RepositoryTypeTreeNode} representing the {@code RepositoryTypeFieldNode} in the {@code ViewModel}
	 */
	public FormatableNode getNodeInTree(RepositoryTypeFieldNode repositoryNode)
	{
		// Depth-first walk from the model root. The first wrapper whose delegate equals
		// repositoryNode is returned, so when two wrappers hold equal delegates the earlier one in
		// depth-first order wins; null is returned when none matches.
		Iterator<RepositoryTypeTreeNode> iter = (Iterator<RepositoryTypeTreeNode>) IteratorUtil.getTreeIterator(IteratorUtil.TreeIteratorType.Depth_First, new Tree<RepositoryTypeTreeNode>()
		{
			@Override
			public RepositoryTypeTreeNode getRoot()
			{
				return (RepositoryTypeTreeNode) RepositoryTypeTreeViewModel.this.modelRoot;
			}

			@Override
			public Iterator<RepositoryTypeTreeNode> getChildren(RepositoryTypeTreeNode node)
			{
				return node.getChildren().iterator();
			}
		});

		while (iter.hasNext())
		{
			RepositoryTypeTreeNode uiNode = iter.next();
			if (uiNode instanceof RepositoryTypeFieldNodeWrapper)
			{
				RepositoryTypeFieldNode fieldNode = ((RepositoryTypeFieldNodeWrapper) uiNode).getDelegateNode();
				try
				{
					if (fieldNode.equals(repositoryNode))
					{
						return uiNode;
					}
				}
				catch (UnsupportedOperationException e)
				{
					throw e;
				}
			}
		}
		//couldn't find node
		return null;
	}
}
