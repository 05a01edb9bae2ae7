package com.calnolio.common.ide.editor.tree.core;

import com.calnolio.common.ide.util.ReverseTreeTraverser;
import com.calnolio.lisa.widgets.borders.BorderFactory;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.FocusManager;
import javax.swing.border.Border;

public final class TreeEditorUtil {

	/**
	 * Component margin is the default border inset for Components without defined margins
	 */
	public static final Border COMPONENT_MARGIN = BorderFactory.getDefaultBorderFactory().createEmptyBorder(20, 10, 0, 10);

	private TreeEditorUtil(){
		throw new AssertionError();
	}

	/**
	 * Retrieves the target TreeEditor of an action-event, falling back to the permanent focus owner
	 * @param e the action-event
	 */
	public static TreeEditor<?> getTreeEditor(ActionEvent e) {
		Object source = e.getSource();
		// Walks parents from a component upward to find the enclosing editor.
		ReverseTreeTraverser<Component> traverser = Component::getParent;
		if(source instanceof Component) {
			TreeEditor<?> treeEditor = (TreeEditor<?>) traverser.getAncestorOfClass(TreeEditor.class, (Component) source);
			if(treeEditor != null) {
				return treeEditor;
			}
		}

		// Used when the event source is not inside an editor, such as menu or toolbar events.
		Component focusOwner = FocusManager.getCurrentManager().getPermanentFocusOwner();
		return (TreeEditor<?>) traverser.getAncestorOfClass(TreeEditor.class, focusOwner);
	}

	/**
	 * Retrieves an item from the {@code root} tree which is at the specified {@code index} after a pre-order traversal
	 * of the expanded items
	 *
	 * @param index a 0-based index. If {@code index == 0} then {@code root} is returned. If it is out of range, {@code null} is returned
	 * @return the {@code index}'th item in the tree, beginning with {@code root} as the 0th index
	 */
	static <T extends AbstractTreeItem> T getVisibleItem(T root, int index) {
		if(root == null) {
			return null;
		}
		if(index < 0) {
			return null;
		}

		if(index == 0) {
			return root;
		}

		// Only expanded items are descended into, so the list holds the visible rows in display
		// order, with root at index 0.
		final List<T> trueChildren = TreeItem.<T>traverse().preOrderStream(root, AbstractTreeItem::isExpanded)
				.collect(Collectors.toList());

		return index < trueChildren.size() ? trueChildren.get(index) : null;
	}

	/**
	 * Retrieves the index of the {@code root} tree for a specific item from a pre-order traversal of the tree
	 *
	 * @param root root item of the traversed tree
	 * @param item item in the tree to search for, if it is present
	 * @param isRootVisible {@code true} if {@code root} is visible and thus the index starts at 0 from {@code root}
	 * @return the index of {@code item} starting from {@code root}, or -1 if {@code root} is {@code null}
	 */
	static <T> int getVisibleIndex(TreeItem root, TreeItem item, boolean isRootVisible) {
		if(root == null) {
			return -1;
		}

		if(isRootVisible && root.equals(item)) {
			return 0;
		}

		// The list includes root at 0 even when it is hidden; the index is then lowered by one. An
		// item not found gives -1, which becomes -2 with a hidden root.
		List<TreeItem> trueChildren = TreeItem.traverse().preOrderStream(root, TreeItem::isExpanded)
				.collect(Collectors.toList());
		int index = trueChildren.indexOf(item);
		// Example: hidden root, item at list position 3 gives visible row 2.
		if(!isRootVisible) {
			index--;
		}
		return index;
	}
}
