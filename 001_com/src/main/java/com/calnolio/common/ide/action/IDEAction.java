package com.calnolio.common.ide.action;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.lisa.widgets.treetable.FormatableNode;

import java.util.List;
import java.util.function.Supplier;

import ln.base_data.other.RowFormat;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An operation that can be executed and undone.<br/>
 * <br/>
 * An IDEAction may implement {@link KillableIDEAction} to be killed, when it can no longer be executed or undone.
 */
public interface IDEAction {

    /**
     * Executes the actual operation.
     * @param context the IDEContext this operation takes place in.
     */
    void execute(IDEContext context);

    /**
     * Called before undo; by default it does nothing.
     */
    default void prepareUndo(IDEContext context) {
        //do nothing
    }
    /**
     * Undoes the actual operation, if possible
     * @param context the IDEContext this operation takes place in.
     */

    void undo(IDEContext context);

    /**
     * Text describing this action for debugging.
     */
    String debugInfo(IDEContext context);

    /**
     * Provides the node representing this action in the local action history display.
     * @param context The current IDEContext
     * @return An actionHistoryNode to be displayed in the action history.
     */
    ActionHistoryNode getHistoryNode(IDEContext context);



    /**
     * An action that can abort all its operations via this method.
     */
    interface KillableIDEAction {
        /**
         * Aborts all operations of the action when it can no longer be executed or undone.
         */
        void kill(IDEContext context);
    }

    /**
     * A node in the action history tree. By default every row is drawn in the black content format
     * with no symbol.
     */
    interface ActionHistoryNode extends FormatableNode {

        ActionHistoryNode getParent();
        void setParent(ActionHistoryNode parent);

        List<ActionHistoryNode> getChildren();

        @Override
        default int getRowFormatID() {
            return RowFormat.FORMAT_CONTENT_BLACK.getRowFormatID();
        }

        @NotNull
        @Override
        default Symbol getSymbol() {
            return Symbol.NIL;
        }

        /**
         * The scheduling index is null until it has been set.
         */
        @Nullable Integer getSchedulingIndex();
        void setSchedulingIndex(int schedulingIndex);

        @Nullable String getStackTrace();
        /**
         * The stack trace is taken from a supplier and may be null.
         */
        void setStackTraceSupplier(Supplier<String> stackTrace);
    }
}
