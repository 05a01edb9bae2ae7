package com.calnolio.common.ide.editor.tree.component.builder;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.editor.tree.core.AbstractTreeItem;
import com.calnolio.common.ide.editor.tree.core.TreeComponent;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/**
 * A builder for creating {@link JComponent} for an {@link TreeComponent}.
 *
 * @param <T> the generic type of the tree item
 */
@FunctionalInterface
public interface ComponentBuilder<T extends AbstractTreeItem> {

    /**
     * Creates and returns the {@link JComponent} for the given {@link TreeComponent}.
     *
     * @param context       the {@link IDEContext}
     * @param treeComponent the TreeComponent to create the component for
     * @return the created Component
     */
    @NotNull
    JComponent create(@NotNull IDEContext context, @NotNull TreeComponent<T> treeComponent);

}
