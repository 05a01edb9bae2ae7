package com.calnolio.common.ide.editor.tree.core;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

/**
 * The items of the tree editors: their parents follow the changes of the children lists.
 */
class AbstractTreeItemTest {

	/** Children replaced by a list that keeps one of them: the kept child stays under its parent, the other leaves. */
	@Test
	void childKeptWhenTheChildrenAreReplacedKeepsItsParent() {
		DefaultTreeItem<String> root = new DefaultTreeItem<>("Wurzel");
		DefaultTreeItem<String> kept = new DefaultTreeItem<>("bleibt");
		DefaultTreeItem<String> gone = new DefaultTreeItem<>("geht");
		root.getChildren().addAll(kept, gone);

		root.getChildren().setAll(kept);

		assertSame(root, kept.getParent());
		assertSame(root, kept.getRoot());
		assertNull(gone.getParent());
	}

	/** A row removed below an expanded sibling: the selected last child of that sibling stays selected. */
	@Test
	void removingAChildBelowAnExpandedSiblingKeepsTheSelectionInThatSibling() {
		DefaultTreeItem<String> root = new DefaultTreeItem<>("Wurzel");
		DefaultTreeItem<String> open = new DefaultTreeItem<>("offen");
		DefaultTreeItem<String> selected = new DefaultTreeItem<>("gewählt");
		DefaultTreeItem<String> gone = new DefaultTreeItem<>("geht");
		open.getChildren().addAll(new DefaultTreeItem<>("erstes"), selected);
		root.getChildren().addAll(open, gone, new DefaultTreeItem<>("bleibt"));
		TreeView<DefaultTreeItem<String>> view = new TreeView<>(root);
		view.setShowRoot(true);
		view.getSelectionModel().select(selected);

		root.getChildren().remove(gone);

		assertSame(selected, view.getSelectionModel().getSelectedItem());
	}

	/** An expanded item removed above the selected row and put back again: the selected item stays selected both times. */
	@Test
	void expandedItemRemovedAndPutBackAboveTheSelectionKeepsIt() {
		DefaultTreeItem<String> root = new DefaultTreeItem<>("Wurzel");
		DefaultTreeItem<String> open = new DefaultTreeItem<>("offen");
		DefaultTreeItem<String> selected = new DefaultTreeItem<>("gewählt");
		open.getChildren().addAll(new DefaultTreeItem<>("erstes"), new DefaultTreeItem<>("zweites"));
		open.setExpanded(true);
		root.getChildren().addAll(open, selected);
		TreeView<DefaultTreeItem<String>> view = new TreeView<>(root);
		view.setShowRoot(true);
		view.getSelectionModel().select(selected);

		root.getChildren().remove(open);
		DefaultTreeItem<String> afterRemoval = view.getSelectionModel().getSelectedItem();
		root.getChildren().add(0, open);

		assertSame(selected, afterRemoval);
		assertSame(selected, view.getSelectionModel().getSelectedItem());
	}
}
