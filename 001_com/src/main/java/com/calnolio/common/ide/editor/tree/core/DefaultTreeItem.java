/*
 * Tree item that carries one value in a read-only observable wrapper, with this item as bean and
 * "value" as name. Outside code reads and replaces the value, while subclasses can observe it.
 */
package com.calnolio.common.ide.editor.tree.core;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A common base class for the items of a {@link AdaptedTreeView}
 */
public class DefaultTreeItem<T> extends AbstractTreeItem {

    @NotNull
    private final ReadOnlyObjectWrapper<T> valueWrapper = new ReadOnlyObjectWrapper<>(this, "value");

    public DefaultTreeItem(T value) {
        setValue(value);
    }

    /**
     * Typed as Object rather than T, so callers must cast.
     */
    public final Object getValue() {
        return valueWrapper.get();
    }

    public void setValue(@Nullable T item) {
        valueWrapper.set(item);
    }

    @NotNull
    protected final ReadOnlyObjectProperty<T> valueProperty() {
        return valueWrapper.getReadOnlyProperty();
    }
}
