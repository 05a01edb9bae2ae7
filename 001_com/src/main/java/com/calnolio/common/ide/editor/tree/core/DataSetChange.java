/*
 * Describes one change to a parent's child list: the full list after the change, the affected
 * range from from up to, but not including, to, and a kind given by the nested Add, Remove or
 * Permutation class. The kind is derived rather than stored. A non-empty permutation array means a
 * permutation, and wasRemoved means a removal. Anything else is treated as an addition. The
 * constructor is package-private, so new kinds can only be declared within this package.
 */
package com.calnolio.common.ide.editor.tree.core;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class DataSetChange<T> {

    /**
     * A shared zero-length array returned by Add and Remove; it is what makes hasPermutation false
     * for them.
     */
    static final int[] EMPTY_PERMUTATION = new int[0];
    private final int from;
    private final int to;
    @NotNull
    private final T parent;
    @NotNull
    private final List<T> list;

    DataSetChange(@NotNull T parent, @NotNull List<T> list, int from, int to) {
        this.parent = parent;
        this.list = list;
        this.from = from;
        this.to = to;
    }

    public abstract boolean wasRemoved();

    @NotNull
    public abstract List<T> getRemoved();

    public int getTo() {
        return to;
    }

    public int getFrom() {
        return from;
    }

    @NotNull
    public List<T> getList() {
        return list;
    }

    @NotNull
    public T getParent() {
        return parent;
    }

    public List<T> getAdded() {
        // Both this method and getAddedSubList return a view of the list; for example, from 2 and
        // to 4 yield the elements at indexes 2 and 3.
        return wasAdded() ? getList().subList(getFrom(), getTo()) : Collections.emptyList();
    }

    public List<T> getAddedSubList() {
        return wasAdded() ? getList().subList(getFrom(), getTo()) : Collections.emptyList();
    }

    public boolean wasAdded() {
        return !hasPermutation() && !wasRemoved();
    }

    public int getPermutation(int i) {
        if (!hasPermutation()) {
            throw new IllegalStateException("change is not a permutation");
        } else {
            // i is an index into the full list, while the array is relative to from, so with from
            // 2 an i of 3 reads array element 1.
            return getPermutation()[i - getFrom()];
        }
    }

    @NotNull
    protected abstract int[] getPermutation();

    /**
     * A zero-length array counts as no permutation.
     */
    boolean hasPermutation() {
        return getPermutation().length != 0;
    }

    int getRemovedCount() {
        return getRemoved().size();
    }

    public static class Add<T> extends DataSetChange<T> {

        public Add(T parent, List<T> list, int from, int to) {
            super(parent, list, from, to);
        }

        @NotNull
        @Override
        public List<T> getRemoved() {
            return Collections.emptyList();
        }

        @Override
        public boolean wasRemoved() {
            return false;
        }

        @NotNull
        @Override
        protected int[] getPermutation() {
            return EMPTY_PERMUTATION;
        }
    }

    public static class Remove<T> extends DataSetChange<T> {
        /**
         * Holds the removed items, which no longer appear in the list itself.
         */
        private final List<T> removed;

        public Remove(T parent, List<T> list, int from, int to, List<T> removed) {
            super(parent, list, from, to);
            this.removed = removed;
        }

        @Override
        public boolean wasRemoved() {
            return true;
        }

        @NotNull
        @Override
        public List<T> getRemoved() {
            return removed;
        }

        @NotNull
        @Override
        protected int[] getPermutation() {
            return EMPTY_PERMUTATION;
        }
    }

    public static class Permutation<T> extends DataSetChange<T> {
        private final int[] permutation;

        public Permutation(T parent, List<T> list, int from, int to, int[] permutation) {
            super(parent, list, from, to);
            this.permutation = permutation;
        }

        @NotNull
        @Override
        public List<T> getRemoved() {
            return Collections.emptyList();
        }

        @Override
        public boolean wasRemoved() {
            return false;
        }

        @NotNull
        @Override
        protected int[] getPermutation() {
            return permutation;
        }
    }
}
