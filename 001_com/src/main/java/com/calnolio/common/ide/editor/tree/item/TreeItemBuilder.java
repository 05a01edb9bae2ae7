/*
 * Builds a NodeTreeItem for a node in an IDE context, under a parent that may be null.
 */
package com.calnolio.common.ide.editor.tree.item;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.AbstractIDENode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TreeItemBuilder {
    @NotNull
    NodeTreeItem buildTree(@NotNull IDEContext context, @Nullable IDETreeItem parent,
                           @NotNull AbstractIDENode node);
}
