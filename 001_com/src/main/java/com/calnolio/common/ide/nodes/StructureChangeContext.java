/*
 * Describes one change to a node's child list as an immutable event. The base class stores the IDE
 * context, the old and new parent, the moved node and the location. Each of the three nested
 * subclasses fixes the event type and supplies the index range and permutation. Add and Remove
 * report the single affected index as a one-slot range with an empty permutation, while
 * Permutation carries an explicit range and array for a sort. The subclass constructors are
 * package-private, so only code in this package creates these contexts.
 */
package com.calnolio.common.ide.nodes;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NodeLocation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Event context describing a change of a node structure: a child was added, a child was removed
 * or the children were sorted.
 */
public abstract class StructureChangeContext {

    public enum StructureChangeEventType {CHILD_ADDED, CHILD_REMOVED, CHILDREN_SORTED}

    /**
     * One zero-length array shared by Add and Remove; since it has no elements, no caller can
     * alter it, so returning the same instance every time is harmless.
     */
    private final static int[] EMPTY_PERMUTATION = new int[0];

    private final IDEContext ideContext;
    @Nullable
    private final AbstractIDENode oldParentNode;
    @Nullable
    private final AbstractIDENode newParentNode;
    @Nullable
    private final AbstractIDENode movedNode;
    /**
     * Unlike the three node fields, the location is required for every event type.
     */
    @NotNull
    private final NodeLocation nodeLocation;

    /**
     * Generates an event context representing a structure-change event.
     */
    public StructureChangeContext(IDEContext ideContext,
                                     @Nullable AbstractIDENode oldParentNode,
                                     @Nullable AbstractIDENode newParentNode,
                                     @Nullable AbstractIDENode movedNode,
                                     @NotNull NodeLocation nodeLocation) {
        this.ideContext = ideContext;
        this.oldParentNode = oldParentNode;
        this.newParentNode = newParentNode;
        this.movedNode = movedNode;
        this.nodeLocation = nodeLocation;
    }

    public IDEContext getIDEContext() {
        return ideContext;
    }

    @Nullable
    public AbstractIDENode getOldParentNode() {
        return oldParentNode;
    }

    @Nullable
    public AbstractIDENode getMovedNode() {
        return movedNode;
    }

    @Nullable
    public AbstractIDENode getNewParentNode() {
        return newParentNode;
    }

    public abstract StructureChangeEventType getEventType();

    public abstract int getFrom();

    public abstract int getTo();

    @NotNull
    public abstract int[] getPermutation();

    @NotNull
    public NodeLocation getNodeLocation() {
        return nodeLocation;
    }

    public static class Permutation extends StructureChangeContext {

        private final int from;
        private final int to;
        private final int[] permutation;

        /**
         * A sort moves no node between parents, so the sorted node is passed as old parent, new
         * parent and moved node alike; from, to and permutation are stored exactly as given,
         * without checks.
         */
        Permutation(IDEContext ideContext, @NotNull AbstractIDENode node, @NotNull NodeLocation nodeLocation, int from, int to, int[] permutation) {
            super(ideContext, node, node, node, nodeLocation);
            this.from = from;
            this.to = to;
            this.permutation = permutation;
        }

        @Override
        public StructureChangeEventType getEventType() {
            return StructureChangeEventType.CHILDREN_SORTED;
        }

        @Override
        public int getFrom() {
            return from;
        }

        @Override
        public int getTo() {
            return to;
        }

        @Override
        @NotNull
        public int[] getPermutation() {
            return permutation;
        }
    }

    public static class Add extends StructureChangeContext {

        private final int index;

        Add(IDEContext ideContext, @Nullable AbstractIDENode oldParentNode, @Nullable AbstractIDENode newParentNode,
            @Nullable AbstractIDENode movedNode, @NotNull NodeLocation nodeLocation, int index) {
            super(ideContext, oldParentNode, newParentNode, movedNode, nodeLocation);

            this.index = index;
        }

        @Override
        public StructureChangeEventType getEventType() {
            return StructureChangeEventType.CHILD_ADDED;
        }

        @Override
        public int getFrom() {
            return index;
        }

        @Override
        public int getTo() {
            // The range covers one slot: for index 3, getFrom returns 3 and getTo returns 4.
            return index + 1;
        }

        @Override
        @NotNull
        public int[] getPermutation() {
            // An insertion carries no reordering, so the shared empty array is returned rather
            // than null, which keeps the NotNull contract.
            return EMPTY_PERMUTATION;
        }
    }

    public static class Remove extends StructureChangeContext {

        private final int index;

        Remove(IDEContext ideContext, @Nullable AbstractIDENode oldParentNode, @Nullable AbstractIDENode newParentNode,
               @Nullable AbstractIDENode movedNode, @NotNull NodeLocation nodeLocation, int index) {
            super(ideContext, oldParentNode, newParentNode, movedNode, nodeLocation);
            this.index = index;
        }

        @Override
        public StructureChangeEventType getEventType() {
            return StructureChangeEventType.CHILD_REMOVED;
        }

        @Override
        public int getFrom() {
            return index;
        }

        @Override
        public int getTo() {
            // Same one-slot range as Add: index 0 gives from 0 and to 1.
            return index + 1;
        }

        @Override
        @NotNull
        public int[] getPermutation() {
            return EMPTY_PERMUTATION;
        }
    }

}
