/*
 * Base node of the selectable menu tree. Each entry holds a Bool selection state, which starts as
 * NIL, and a back link to its group. traverse supplies a tree walker that descends into group
 * entries and treats every other entry as a leaf.
 */
package com.calnolio.common.ide.menu.settings.menuentry;

import com.calnolio.common.ide.util.TreeTraverser;
import com.calnolio.lisa.widgets.treetable.FormatableNode;

import java.util.Collections;

import ln.base_data.Data;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Bool;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractMenuEntry<K> implements FormatableNode {

    @Nullable
    private AbstractGroupMenuEntry<K> parent;
    @NotNull
    private Bool selected = Bool.NIL;

    @Nullable
    public abstract K getValue();

    public static <T> TreeTraverser<AbstractMenuEntry<T>> traverse() {
        return child -> {
            if (child instanceof AbstractGroupMenuEntry) {
                return ((AbstractGroupMenuEntry<T>) child).getChildren();
            }
            return Collections.emptyList();
        };
    }

    @NotNull
    public abstract Data getToolTip();

    @NotNull
    public abstract Data getName();

    @Nullable
    public AbstractGroupMenuEntry<K> getParentEntry() {
        return parent;
    }

    public void select(@NotNull Bool selection) {
        this.selected = selection;
    }

    @NotNull
    public Bool isSelected() {
        return selected;
    }

    public boolean isSelectedBoolean() {
        return selected.booleanValue();
    }

    @Override
    public String toString() {
        // A null value is printed as the text null in front of the bracketed name and state.
        return getValue() + String.format("[MenuEntry, name=%s, selected=%s]", DisplayDataFormatContextManager.toDisplayString(getName()), isSelected());
    }

    /**
     * Package-private, so the parent link is set through a group's addChild or addChildren.
     */
    void setParent(@Nullable AbstractGroupMenuEntry<K> parent) {
        this.parent = parent;
    }
}
