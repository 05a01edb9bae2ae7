/*
 * A TreeBinding that adds one fixed child under the bound tree item when the predicate accepts the
 * new value and removes it otherwise.
 */
package com.calnolio.common.ide.editor.tree.item;

import com.calnolio.common.ide.editor.tree.core.AbstractTreeItem;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

public class DefaultTreeBinding<T> implements TreeBinding<T> {
    @NotNull
    private final Predicate<T> predicate;
    @NotNull
    private final AbstractTreeItem item;

    public DefaultTreeBinding(@NotNull AbstractTreeItem item,
                              @NotNull Predicate<T> predicate) {
        this.item = item;
        this.predicate = predicate;
    }

    @Override
    public void set(@NotNull IDETreeItem treeItem, T value) {
        // The child is collapsed on both paths: after it is added, and before it is removed.
        if (predicate.test(value)) {
            treeItem.getChildren().add(item);
            item.setExpanded(false);
        } else {
            item.setExpanded(false);
            treeItem.getChildren().remove(item);
        }
    }
}
