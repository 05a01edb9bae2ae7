/*
 * Contract for running IDEActions and moving through their undo history: executing relative to the
 * current action, undo and redo, save-point tracking, history limits, element ID creation and
 * pooling of dispatched events. DeleteNodesAction hands its project content updater to
 * dispatchOrPool after both execute and undo.
 */
package com.calnolio.common.ide.action;

import com.calnolio.common.ide.IDEContext;

import java.util.List;

import ln.base_data.num.Int32;
import ln.base_data.other.UUID;

public interface IDEActionHandler {

    UUID createElementID(String type);

    void executeAction(IDEContext context, IDEAction action);

    /**
     * Shorthand that passes ignoreLoadingState as false.
     */
    default void executeNowUndoAfterCurrentAction(IDEContext context, IDEAction action) {
        executeNowUndoAfterCurrentAction(context, action, false);
    }

    void executeNowUndoAfterCurrentAction(IDEContext context, IDEAction action, boolean ignoreLoadingState);

    /**
     * Same shorthand for the before-current variant.
     */
    default void executeNowUndoBeforeCurrentAction(IDEContext context, IDEAction action) {
        executeNowUndoBeforeCurrentAction(context, action, false);
    }

    void executeNowUndoBeforeCurrentAction(IDEContext context, IDEAction action, boolean ignoreLoadingState);

    void executeAfterUndoBeforeCurrentAction(IDEContext context, IDEAction action);

    void executeAfterUndoAfterCurrentAction(IDEContext context, IDEAction action);

    void invokeLater(Runnable notifier);

    void undoLastAction(IDEContext context);

    void redoNextAction(IDEContext context);

    void markSavePoint();

    boolean hasUnsavedChanges();

    List<? extends IDEAction> getHistory();

    int getLastExecutedActionIndex();

    /**
     * Takes an IDEContext, unlike the IDEHistoryManager method of the same name.
     */
    void setActionNumberLimitationSetting(IDEContext context, boolean limited, int limit);

    void limitActionHistory(IDEContext context);

    void initializeActions(IDEContext context);

    IDEHistoryManager getHistoryManager();

    IDEActionStorage getActionStorage();

    Int32 getBaseRevisionNumber();

    void poolEvents();

    void dispatchOrPool(Runnable event);

    void releaseEvents(IDEContext context);

}
