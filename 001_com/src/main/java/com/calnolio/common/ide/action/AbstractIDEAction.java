package com.calnolio.common.ide.action;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.structure.ProjectNode;

import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstract convenience implementation of an {@link IDEAction}.
 */
public abstract class AbstractIDEAction implements IDEAction {

    private String debugString;

    @Override
    public final String debugInfo(final IDEContext context) {
        // Returns null until a subclass calls setDebugString.
        return debugString;
    }

    @Override
    public ActionHistoryNode getHistoryNode(final IDEContext context) {
        return new DefaultActionHistoryNode(context, this);
    }

    /**
     * Finds an {@link IDENode} given its {@link DashboardDataKey}.
     *
     * @param context IDEContext
     * @param key DashboardDataKey
     * @return IDENode, or {@code null} if the key is {@code null}
     */
    @Nullable
    public static <T extends AbstractIDENode> T findIDENode(IDEContext context, DashboardDataKey key) {
        if (key == null) {
            return null;
        }
        // The cast to ProjectNode requires the root node to be a project node, and the unchecked
        // cast to T fails only where the caller uses the result as the wrong type.
        return (T) context.getExternalAccessManager().getNodeResolver().findNode((ProjectNode) context.getIDEPanel().propRootNode().get(), key);
    }

    /**
     * Set debug information for this action.
     *
     * @param debugString the debug string
     */
    protected void setDebugString(@NotNull String debugString) {
        this.debugString = debugString;
    }
}
