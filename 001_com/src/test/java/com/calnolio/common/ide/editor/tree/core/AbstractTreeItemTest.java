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
}
