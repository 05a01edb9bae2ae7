/*
 * Groups menu entries into a tree node whose three-state Bool selection follows its children.
 * Selecting a group pushes TRUE or FALSE down the subtree. selectIfNecessary works the other way:
 * it recomputes each group from its children and climbs the parent links that addChild and
 * addChildren set.
 */
package com.calnolio.common.ide.menu.settings.menuentry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ln.base_data.other.Bool;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractGroupMenuEntry<T> extends AbstractMenuEntry<T> {

    private final List<AbstractMenuEntry<T>> children = new ArrayList<>();

    @NotNull
    public List<AbstractMenuEntry<T>> getChildren() {
        return children;
    }

    public void addChild(AbstractMenuEntry<T> child) {
        children.add(child);
        child.setParent(this);
    }

    public void addChildren(@NotNull Collection<? extends AbstractMenuEntry<T>> collection) {
        children.addAll(collection);
        collection.forEach(child -> child.setParent(this));
    }

    @Override
    public void select(@NotNull Bool selection) {
        // The subtree is walked only when the state really changes. NIL, the mixed state, is never
        // pushed down, so the children keep their own states.
        boolean selectionChanged = !Util.equals(isSelected(), selection);
        super.select(selection);
        if (selectionChanged && !selection.isNIL()) {
            children.forEach(child -> child.select(selection));
        }
    }

    public void selectIfNecessary() {
        // Uses the base select so the computed state is stored on this group without being pushed
        // back down to its children.
        super.select(computeChildrenSelection());
        AbstractGroupMenuEntry<T> parent = getParentEntry();
        if (parent != null) {
            parent.selectIfNecessary();
        }
    }

    private Bool computeChildrenSelection() {
        int numSelectedChildren = 0;
        for (AbstractMenuEntry<T> child : children) {
            Bool childSelection = child.isSelected();
            if (childSelection.isNIL()) {
                return Bool.NIL;
            }
            if (childSelection.isTrue()) {
                numSelectedChildren++;
            }
        }
        // An empty group also gets here and yields FALSE. With three children, two TRUE gives NIL
        // and three TRUE gives TRUE.
        if (numSelectedChildren == 0) {
            return Bool.FALSE;
        }
        if (numSelectedChildren == children.size()) {
            return Bool.TRUE;
        }
        return Bool.NIL;
    }
}
