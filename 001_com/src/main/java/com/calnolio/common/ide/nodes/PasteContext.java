package com.calnolio.common.ide.nodes;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.structure.ProjectNode;

import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.Nullable;

/**
 * Contains some context information for an operation of pasting a node to a new location.
 *
 * This context is handed to pasted nodes via
 * {@link AbstractIDENode#nodePasted(IDEContext, PasteContext)}.
 */
public class PasteContext {

    /**
     * Both parents are cached after the first lookup, so a later change to the node tree is not
     * reflected by this context.
     */
    private final IDEContext context;
    private final boolean copy;
    /**
     * Always null for a copy context, since createContextForCopy passes null here.
     */
    private final DashboardDataKey oldParentNodeKey;
    private final DashboardDataKey newParentNodeKey;
    private IDENode oldParent;
    private IDENode newParent;

    /**
     * Creates a new context for a paste operation that was preceded by copying, not cutting,
     * one or more nodes.
     *
     * @param context The {@link IDEContext}
     * @param newParentNodeKey The key for the new parent node (into which one or more nodes were pasted)
     * @return The generated context
     */
    public static PasteContext createContextForCopy(IDEContext context,
            DashboardDataKey newParentNodeKey) {

        // A copy has no old parent, so the old key stays null and getOldParent refuses to resolve
        // it.
        return new PasteContext(context, true, null, newParentNodeKey);
    }

    /**
     * Creates a new context for a paste operation that was preceded by cutting, not copying,
     * one or more nodes.
     *
     * @param context The {@link IDEContext}
     * @param oldParentNodeKey The key for the old parent node (from which one or more nodes were cut)
     * @param newParentNodeKey The key for the new parent node (into which one or more nodes were pasted)
     * @return The generated context
     */
    public static PasteContext createContextForCut(IDEContext context,
            DashboardDataKey oldParentNodeKey, DashboardDataKey newParentNodeKey) {

        // Both keys are kept because a cut removes the nodes from one parent and inserts them into
        // another.
        return new PasteContext(context, false, oldParentNodeKey, newParentNodeKey);
    }

    private PasteContext(IDEContext context, boolean copy,
            DashboardDataKey oldParentNodeKey, DashboardDataKey newParentNodeKey) {

        this.context = context;
        this.copy = copy;
        this.oldParentNodeKey = oldParentNodeKey;
        this.newParentNodeKey = newParentNodeKey;
    }

    /**
     * If the operation was a cut-paste, returns the key for the old parent node from which
     * the operation started. Otherwise the value returned will be <tt>null</tt>.
     *
     * @return The key for the old parent node (or <tt>null</tt> in case of copy-paste)
     * @see #isCopy()
     */
    public @Nullable DashboardDataKey getOldParentNodeKey() {
        return oldParentNodeKey;
    }

    /**
     * If the operation was a cut-paste, returns the old parent node from which the operation started.
     * The node is resolved lazily and cached.
     *
     * @return The old parent node
     * @throws UnsupportedOperationException If the operation was a copy-paste
     * @see #isCopy()
     * @see #getOldParentNodeKey()
     */
    public @Nullable IDENode getOldParent() {
        // This check comes before the lookup, so a copy context never reaches findNode with a null
        // key.
        if (copy) {
            throw new UnsupportedOperationException("no old parent for copy");
        }
        // A null result from the resolver is not cached, so a failed lookup is repeated on every
        // call.
        if (oldParent == null) {
            // The root node property is cast to ProjectNode, so a root of another type fails here
            // with a ClassCastException.
            oldParent = context.getExternalAccessManager().getNodeResolver()
                    .findNode((ProjectNode) context.getIDEPanel().propRootNode().get(), oldParentNodeKey);

        }
        return oldParent;
    }

    /**
     * Returns the new parent node for this operation.
     * The node is resolved lazily and cached.
     *
     * @return The new parent node
     */
    public @Nullable IDENode getNewParent() {
        // The new parent is resolved the same way for copy and cut; only the old parent depends on
        // the operation type.
        if (newParent == null) {
            newParent = context.getExternalAccessManager().getNodeResolver()
                    .findNode((ProjectNode) context.getIDEPanel().propRootNode().get(), newParentNodeKey);

        }
        return newParent;
    }

    /**
     * Returns whether the current operation was a copy-paste, preceded by copying the nodes that are
     * being pasted. Otherwise, the original node was cut.
     *
     * @return Whether the current operation was a copy-paste
     */
    public boolean isCopy() {
        return copy;
    }
}
