package com.calnolio.common.ide.editor.tree.core;

import org.jetbrains.annotations.NotNull;

/**
 * The tree component factory. Used to construct tree components.
 */
@FunctionalInterface
public interface TreeComponentFactory<T extends AbstractTreeItem> {

    /**
     * Creates a tree component for the item. Called when a component for the item is requested and not instantiated yet.
     *
     * @param editor   The tree editor
     * @param treeItem The corresponding tree item
     * @return The created tree component.
     */
    @NotNull
    TreeComponent<T> create(@NotNull TreeEditor<T> editor, @NotNull T treeItem);
}
