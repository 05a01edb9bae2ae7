/*
 * Read-only navigation contract for a node in a tree: its parent, siblings, children, root and
 * expansion state. The two static factories build traversers as lambdas, one stepping from an item
 * to its parent and one to its children, both cast unchecked to T.
 */
package com.calnolio.common.ide.editor.tree.core;

import com.calnolio.common.ide.util.ReverseTreeTraverser;
import com.calnolio.common.ide.util.TreeTraverser;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TreeItem {

	static <T extends TreeItem> ReverseTreeTraverser<T> reverseTraverse() {
		return item -> (T) item.getParent();
	}

	static <T extends TreeItem> TreeTraverser<T> traverse() {
		return item -> (List<T>) item.getChildren();
	}

	@Nullable
	TreeItem getParent();

	boolean isLeaf();

	boolean isExpanded();

	@Nullable
	TreeItem previousSibling();

	@Nullable
	TreeItem nextSibling();

	@NotNull
	List<? extends TreeItem> getChildren();

	@Nullable
	TreeItem getRoot();
}
