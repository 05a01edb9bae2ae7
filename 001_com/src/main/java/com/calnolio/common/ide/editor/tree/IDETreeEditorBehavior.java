/*
 * Drives delete, edit and move commands for a tree of IDE nodes, routing changes through the
 * context's action handler and restoring the selection afterwards. Deletes run a DeleteNodesAction
 * on the selected alive nodes, then select the parent or a previous sibling. Moves compute a new
 * child order and apply it as a SortNodesAction on the parent. Editing only targets source code
 * "body" items, either the selected one or the first child of an expanded container. Each isX
 * check repeats the guard of its command, so a command never runs where its check says no.
 */
package com.calnolio.common.ide.editor.tree;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NodeLocation;
import com.calnolio.common.ide.action.DeleteNodesAction;
import com.calnolio.common.ide.action.SortNodesAction;
import com.calnolio.common.ide.editor.tree.core.AbstractTreeItem;
import com.calnolio.common.ide.editor.tree.core.TreeEditorBehavior;
import com.calnolio.common.ide.editor.tree.core.TreeView;
import com.calnolio.common.ide.editor.tree.item.IDETreeItem;
import com.calnolio.common.ide.editor.tree.item.TreeDependency;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.util.IDENodeHelper;
import com.calnolio.common.ide.widgets.AbstractMultipleSelectionModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class IDETreeEditorBehavior extends TreeEditorBehavior<IDETreeItem> {
    @NotNull
    private final IDEContext context;

    public IDETreeEditorBehavior(@NotNull IDEContext context, @NotNull TreeView<IDETreeItem> treeView) {
        super(treeView);
        this.context = context;
    }

	@Override
	public void deleteItems() {		
		// Null items, items without a node and nodes whose life cycle is no longer alive are
		// dropped.
		List<AbstractIDENode> selectedNodes = getSelectedAliveNodes();
		if (canDeleteNodes(selectedNodes)) {
            AbstractMultipleSelectionModel<IDETreeItem> selectionModel = getTreeView().getSelectionModel();
			// The reselect target is taken from the topmost selected row before the selection is
			// cleared and the nodes are deleted.
			int minSelectedIndex = selectionModel.getMinSelectedIndex();
            IDETreeItem treeItem = getTreeView().getTreeItem(minSelectedIndex);
            AbstractTreeItem itemToSelect = treeItem == null ? null : treeItem.previousSibling();
            IDETreeItem selectedItem = selectionModel.getSelectedItem();
            // The parent comes from the lead selected item, which need not be the topmost one.
            IDETreeItem parent = selectedItem.getParent();

			selectionModel.clearSelection();
			context.getActionHandler().executeAction(context, new DeleteNodesAction(selectedNodes, false));

			int index;
			// A missing parent or a hidden root means there is no visible parent row, so the
			// previous sibling is chosen instead.
			if (parent == null || (!getTreeView().isShowRoot() && parent == getTreeView().getRoot())) {
                index = getTreeView().getIndex(itemToSelect);
			} else {
				index = getTreeView().getIndex(parent);
			}

			// Math.max clamps a negative index to row 0; for example, getIndex returning -1
			// selects the first row.
			selectionModel.select(Math.max(0, index));
		}
    }

    @Override
    public boolean isDeleteItems() {
        return canDeleteNodes(getSelectedAliveNodes());
    }

	@Override
	public void cancelEdit() {
        if(isCancelEdit()) {
            IDETreeItem editedItem = getTreeView().getEditedItem();
			// Parent and edited item are read before super.cancelEdit(), because the check below
			// still needs them.
			IDETreeItem parent = editedItem.getParent();

			super.cancelEdit();

			// Check if previous edited item was source code property; if so the item has been destroyed and we have to reselect the parent.
			if (parent != null && IDETreeEditorUtil.isSourceCodePropertyDependency(editedItem)) {
				AbstractMultipleSelectionModel<IDETreeItem> selectionModel = getTreeView().getSelectionModel();
				selectionModel.clearSelection();
				selectionModel.select(parent);
			}
		}
    }

	@Override
    public void edit() {
		IDETreeItem item = getTreeView().getSelectionModel().getSelectedItem();
		if (IDETreeEditorUtil.isSourceCodePropertyDependency(item)) {
			super.edit();
		} else if (item != null && !item.isLeaf() && item.isExpanded()) {
			IDETreeItem firstChild = (IDETreeItem) item.getChildren().get(0);
			if (firstChild != null) {
				if (!item.isExpanded()) {
					item.setExpanded(true);
				}
				getTreeView().edit(firstChild);
			}
		}
    }

	@Override
	public boolean isEdit() {
		IDETreeItem item = getTreeView().getSelectionModel().getSelectedItem();
		// Requires a selected writable node and no edit in progress. The item must be a body item
		// itself, or an expanded container whose first child is one.
		return item != null && IDENodeHelper.isWritable(context, item.getIDENode())
				&& getTreeView().getEditedItem() == null
				&& (IDETreeEditorUtil.isSourceCodePropertyDependency(item)
				|| (!item.isLeaf() && item.isExpanded()
				&& IDETreeEditorUtil.isSourceCodePropertyDependency(item.getChildren().get(0))));
	}

	@Override
	public void move(int idx) {
		if (isMove(idx)) {
            AbstractMultipleSelectionModel<IDETreeItem> selectionModel = getTreeView().getSelectionModel();

            IDETreeItem selectedItem = selectionModel.getSelectedItem();
			// Copied because the selection is cleared below, yet these items must be selected
			// again.
			List<IDETreeItem> selectedItems = new ArrayList<>(selectionModel.getSelectedItems());
			IDETreeItem parent = selectedItem.getParent();
			assert parent != null;

			// Children are viewed as IDETreeItem through an unchecked cast; a null result skips
			// the sort and keeps the selection as it is.
			List<IDETreeItem> newItems = shiftSelection(selectedItems, new ArrayList<>((List<IDETreeItem>) (List<?>) parent.getChildren()), idx);
			if (newItems != null) {
				// Invoking sort action:
				List<AbstractIDENode> nodes = newItems.stream().map(IDETreeItem::getIDENode).collect(Collectors.toList());
				context.getActionHandler().executeAction(context,
						new SortNodesAction(parent.getIDENode(), NodeLocation.CONTENT, nodes));

				// Now select the selectedItems again:
                selectionModel.clearSelection();
                // Selecting selectedItem last makes it the lead again, and focus follows its new
                // row.
                selectionModel.selectItems(selectedItems);
				selectionModel.select(selectedItem);
                getTreeView().getFocusModel().focus(getTreeView().getIndex(selectedItem));
			}
		}
    }

    @Override
    protected boolean isMove(int idx) {
		// Moves are refused as soon as any selected item is not a NODE dependency.
		return super.isMove(idx) && getTreeView().getSelectionModel().getSelectedItems().stream().allMatch(item -> item.getDependency().getType() == TreeDependency.Type.NODE);
	}

	private boolean canDeleteNodes(List<AbstractIDENode> selectedNodes) {
        // Besides base permission, no edit may be running, the list must be non-empty and
        // deletable, and it must pass the reverse-traverse relatives check.
        return super.isDeleteItems() && getTreeView().getEditedItem() == null
				&& !selectedNodes.isEmpty() && IDENodeHelper.canDelete(context, selectedNodes)
				&& IDENode.reverseTraverse().notContainsRelatives(selectedNodes);
    }

	private List<AbstractIDENode> getSelectedAliveNodes() {
		return getTreeView().getSelectionModel().getSelectedItems().stream()
                .filter(Objects::nonNull)
                .map(IDETreeItem::getIDENode)
				.filter(Objects::nonNull)
				.filter(node -> node.getLifeCycleState().isAlive())
				.collect(Collectors.toList());
    }
}
