/*
 * Applies a new property value to a tree item.
 */
package com.calnolio.common.ide.editor.tree.item;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface TreeBinding<T> {
    void set(@NotNull IDETreeItem treeItem, T value);
}
