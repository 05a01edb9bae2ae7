/*
 * Runs IDE actions one at a time on the Swing event thread, records each successful one together
 * with the sub-actions it scheduled, and undoes or redoes them by moving an index through a list
 * of records. A main action is wrapped in an ActionRecord. While it runs, sub-actions can be
 * executed at once or queued to run after it. Each becomes a ScheduledAction that keeps the stack
 * trace of where it was scheduled, so failures can be traced back. The mode field blocks reentrant
 * runs and decides whether sub-actions are recorded; outside IDLE it pools UI events and pauses
 * validation display. A save-point index compared with the last executed index tells whether there
 * are unsaved changes.
 */
package com.calnolio.common.ide.action;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.useractions.CompileAction;
import com.calnolio.common.ide.action.useractions.DeleteElementAction;
import com.calnolio.common.ide.action.useractions.DuplicateElementAction;
import com.calnolio.common.ide.action.useractions.ExtendedSearch;
import com.calnolio.common.ide.action.useractions.FindRestURIPathAction;
import com.calnolio.common.ide.action.useractions.GlobalHelpAction;
import com.calnolio.common.ide.action.useractions.GlobalUserModeAction;
import com.calnolio.common.ide.action.useractions.MenuExportConfigurationAction;
import com.calnolio.common.ide.action.useractions.MenuImportConfigurationAction;
import com.calnolio.common.ide.action.useractions.NavigateAction;
import com.calnolio.common.ide.action.useractions.NavigateToMarkerAction;
import com.calnolio.common.ide.action.useractions.NewNodeAction;
import com.calnolio.common.ide.action.useractions.NodeTemplateAction;
import com.calnolio.common.ide.action.useractions.OpenMenuConfigurationAction;
import com.calnolio.common.ide.action.useractions.PasteElementAction;
import com.calnolio.common.ide.action.useractions.PasteReferenceAction;
import com.calnolio.common.ide.action.useractions.PropertiesAction;
import com.calnolio.common.ide.action.useractions.RedoAction;
import com.calnolio.common.ide.action.useractions.SetMarkerAction;
import com.calnolio.common.ide.action.useractions.ShowUsageAction;
import com.calnolio.common.ide.action.useractions.SortElementsAction;
import com.calnolio.common.ide.action.useractions.ToClipboardAction;
import com.calnolio.common.ide.action.useractions.TransplantAction;
import com.calnolio.common.ide.action.useractions.UndoAction;
import com.calnolio.common.ide.editor.IDEEditorActions;
import com.calnolio.common.ide.editor.develop.useractions.AutoCompleteEditorAction;
import com.calnolio.common.ide.editor.develop.useractions.CodeTemplateEditorAction;
import com.calnolio.common.ide.editor.develop.useractions.DeleteLineEditorAction;
import com.calnolio.common.ide.editor.develop.useractions.DuplicateLineEditorAction;
import com.calnolio.common.ide.editor.develop.useractions.InsertBreakEditorAction;
import com.calnolio.common.ide.editor.develop.useractions.MoveDownEditorAction;
import com.calnolio.common.ide.editor.develop.useractions.MoveUpEditorAction;
import com.calnolio.common.ide.editor.develop.useractions.TextManipulationEditorAction;
import com.calnolio.common.ide.editor.develop.useractions.ToggleBreakpointAction;
import com.calnolio.common.ide.editor.tree.useractions.HeaderDialogTreeAction;
import com.calnolio.common.ide.editor.tree.useractions.NewItemTreeAction;
import com.calnolio.common.ide.execution.configuration.ConfigureExecutionAction;
import com.calnolio.common.ide.execution.configuration.CreateExecutionConfigurationAction;
import com.calnolio.common.ide.externaleditor.ReimportDirectoryAction;
import com.calnolio.common.ide.externaleditor.ShowInExplorerAction;
import com.calnolio.common.ide.externaleditor.SyncClassesWithFolderAction;
import com.calnolio.common.ide.models.history.ActionHistoryMainNode;
import com.calnolio.common.ide.models.history.HistoryTreeModel;
import com.calnolio.common.ide.perspective.console.ChooseMainExecutionConfigurationAction;
import com.calnolio.common.ide.perspective.console.DebugCurrentTaskAction;
import com.calnolio.common.ide.perspective.console.DebugMainClassAction;
import com.calnolio.common.ide.perspective.console.ResumeDebugAction;
import com.calnolio.common.ide.perspective.console.RunCurrentTaskAction;
import com.calnolio.common.ide.perspective.console.RunMainClassAction;
import com.calnolio.common.ide.perspective.console.StepOverDebugAction;
import com.calnolio.common.ide.translation.ExportTranslationsAction;
import com.calnolio.common.ide.translation.ImportTranslationsAction;
import com.calnolio.common.ide.translation.TranslateElementsAction;
import com.calnolio.common.ide.useractions.ActivateUserAction;
import com.calnolio.common.ide.useractions.ToggleDebugUserAction;
import com.calnolio.lisa.applicationframe.navigation.NavigationManager;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.GraphicsEnvironment;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BiConsumer;

import javax.swing.FocusManager;

import ln.base_data.Data;
import ln.base_data.DataUtils;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.num.Int32;
import ln.base_data.other.UUID;
import ln.base_log.Logger;

/**
 * Keeps actionHistory, lastExecutedIndex and savePointIndex in step: records 0 to
 * lastExecutedIndex are applied and later ones are redoable. Trimming from the front decrements
 * both indexes, and each change to the list is mirrored in the history tree model when one exists.
 */
public class DefaultIDEActionHandler
implements IDEActionHandler {
    /**
     * Marks a save point that can no longer be reached; it is below -1 so it differs from the
     * index of an empty history, which is also the starting value of both indexes.
     */
    private static final int UNSAVED_INDEX = -2;
    private final IDEHistoryManager historyManager = new DefaultIDEHistoryManager();
    /**
     * Must be empty again once an action has finished; runAction asserts this after recording.
     */
    private final IDEActionStorage actionStorage = new IDEActionStorage();
    /**
     * Records in execution order; entries after lastExecutedIndex are undone ones that redo can
     * replay, and they are dropped when a new action succeeds.
     */
    private final List<ActionRecord> actionHistory = new ArrayList<ActionRecord>();
    /**
     * Filled by executeAfterUndoBeforeCurrentAction and drained first by runPendingSubActions,
     * which records each entry at the front of the pre-actions.
     */
    private final Deque<ScheduledAction> pendingBeforeActions = new ArrayDeque<ScheduledAction>();
    /**
     * Filled by executeAfterUndoAfterCurrentAction and drained after the before-queue, each entry
     * appended to the post-actions.
     */
    private final Deque<ScheduledAction> pendingAfterActions = new ArrayDeque<ScheduledAction>();
    /**
     * Concurrent queue, so invokeLater can be called from any thread; it is drained on the event
     * thread after an action, an undo or a redo.
     */
    private final Queue<Runnable> scheduledTasks = new ConcurrentLinkedQueue<Runnable>();
    /**
     * Identity-based set: the same Runnable instance pooled twice runs once on release, while
     * distinct but equal instances are all kept; iteration order is not defined.
     */
    private final Set<Runnable> pooledEvents = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Index of the newest applied record, -1 when none is applied.
     */
    private int lastExecutedIndex = -1;
    /**
     * Value of lastExecutedIndex at the last markSavePoint; starting at -1 means a fresh handler
     * with an empty history reports no unsaved changes.
     */
    private int savePointIndex = -1;
    /**
     * Null until initializeActions runs; updateUndoRedoState skips null actions.
     */
    private RedoAction redoAction;
    private UndoAction undoAction;
    /**
     * Record of the action being run or redone; it is the target of createElementID and
     * scheduleSubAction, and runAction clears it when done.
     */
    private ActionRecord currentRecord;
    /**
     * IDLE between actions. Any other value means an action, undo or redo is in progress, which
     * makes a new one fail the assertions and keeps UI events pooled.
     */
    private ActionMode mode = ActionMode.IDLE;
    /**
     * Set only while runScheduledTasks drains the queue, so the execute-after methods can assert
     * they are not called from a scheduled task.
     */
    private boolean runningScheduledTasks = false;
    /**
     * True from poolEvents until the release task runs on the event thread; dispatchOrPool reads
     * it to decide between running and keeping an event.
     */
    private boolean eventsPooled = false;

    @Override
    public void initializeActions(IDEContext context) {
        // Undo and redo start disabled because the history is empty; updateUndoRedoState enables
        // them later.
        this.undoAction = new UndoAction(this, context);
        this.redoAction = new RedoAction(this, context);
        this.undoAction.setEnabled(false);
        this.redoAction.setEnabled(false);
        // Back and next navigation user actions are built for this IDE's navigation history key,
        // then wrapped in NavigateAction with true for back and false for next.
        String navigationID = context.getNavigationController().getHistoryKey();
        NavigationManager navManager = context.getNavigationManager();
        AbstractUserAction backAction = navManager.createBackNavigateUserAction(context, navigationID, true);
        AbstractUserAction nextAction = navManager.createNextNavigateUserAction(context, navigationID, true);
        DefaultIDEActionHandler.registerAction(context, new ExportTranslationsAction(context));
        DefaultIDEActionHandler.registerAction(context, new ImportTranslationsAction(context));
        DefaultIDEActionHandler.registerAction(context, new TranslateElementsAction(context));
        DefaultIDEActionHandler.registerAction(context, this.undoAction);
        DefaultIDEActionHandler.registerAction(context, this.redoAction);
        DefaultIDEActionHandler.registerAction(context, new NavigateAction(context, backAction, true));
        DefaultIDEActionHandler.registerAction(context, new NavigateAction(context, nextAction, false));
        DefaultIDEActionHandler.registerAction(context, new OpenMenuConfigurationAction(context));
        DefaultIDEActionHandler.registerAction(context, new MenuExportConfigurationAction(context, new MenuExportConfigurationAction.MenuConfigurationExportHandler()));
        DefaultIDEActionHandler.registerAction(context, new MenuImportConfigurationAction(context, new MenuImportConfigurationAction.MenuConfigurationImportHandler(context)));
        // Markers 0 to 9 each get a navigate action and a set action with their own keystroke;
        // navigating to marker 0 uses the main menu keystroke instead of a numeric one.
        DefaultIDEActionHandler.registerAction(context, new NavigateToMarkerAction(context, 0, LNKeyStroke.MAIN_MENU));
        DefaultIDEActionHandler.registerAction(context, new NavigateToMarkerAction(context, 1, LNKeyStroke.NUMERIC_ACCELERATOR_1));
        DefaultIDEActionHandler.registerAction(context, new NavigateToMarkerAction(context, 2, LNKeyStroke.NUMERIC_ACCELERATOR_2));
        DefaultIDEActionHandler.registerAction(context, new NavigateToMarkerAction(context, 3, LNKeyStroke.NUMERIC_ACCELERATOR_3));
        DefaultIDEActionHandler.registerAction(context, new NavigateToMarkerAction(context, 4, LNKeyStroke.NUMERIC_ACCELERATOR_4));
        DefaultIDEActionHandler.registerAction(context, new NavigateToMarkerAction(context, 5, LNKeyStroke.NUMERIC_ACCELERATOR_5));
        DefaultIDEActionHandler.registerAction(context, new NavigateToMarkerAction(context, 6, LNKeyStroke.NUMERIC_ACCELERATOR_6));
        DefaultIDEActionHandler.registerAction(context, new NavigateToMarkerAction(context, 7, LNKeyStroke.NUMERIC_ACCELERATOR_7));
        DefaultIDEActionHandler.registerAction(context, new NavigateToMarkerAction(context, 8, LNKeyStroke.NUMERIC_ACCELERATOR_8));
        DefaultIDEActionHandler.registerAction(context, new NavigateToMarkerAction(context, 9, LNKeyStroke.NUMERIC_ACCELERATOR_9));
        DefaultIDEActionHandler.registerAction(context, new SetMarkerAction(context, 0, LNKeyStroke.NUMERIC_SHIFT_ACCELERATOR_0));
        DefaultIDEActionHandler.registerAction(context, new SetMarkerAction(context, 1, LNKeyStroke.NUMERIC_SHIFT_ACCELERATOR_1));
        DefaultIDEActionHandler.registerAction(context, new SetMarkerAction(context, 2, LNKeyStroke.NUMERIC_SHIFT_ACCELERATOR_2));
        DefaultIDEActionHandler.registerAction(context, new SetMarkerAction(context, 3, LNKeyStroke.NUMERIC_SHIFT_ACCELERATOR_3));
        DefaultIDEActionHandler.registerAction(context, new SetMarkerAction(context, 4, LNKeyStroke.NUMERIC_SHIFT_ACCELERATOR_4));
        DefaultIDEActionHandler.registerAction(context, new SetMarkerAction(context, 5, LNKeyStroke.NUMERIC_SHIFT_ACCELERATOR_5));
        DefaultIDEActionHandler.registerAction(context, new SetMarkerAction(context, 6, LNKeyStroke.NUMERIC_SHIFT_ACCELERATOR_6));
        DefaultIDEActionHandler.registerAction(context, new SetMarkerAction(context, 7, LNKeyStroke.NUMERIC_SHIFT_ACCELERATOR_7));
        DefaultIDEActionHandler.registerAction(context, new SetMarkerAction(context, 8, LNKeyStroke.NUMERIC_SHIFT_ACCELERATOR_8));
        DefaultIDEActionHandler.registerAction(context, new SetMarkerAction(context, 9, LNKeyStroke.NUMERIC_SHIFT_ACCELERATOR_9));
        DefaultIDEActionHandler.registerAction(context, new NewNodeAction(context));
        DefaultIDEActionHandler.registerAction(context, new ToClipboardAction(context, false));
        DefaultIDEActionHandler.registerAction(context, new ToClipboardAction(context, true));
        DefaultIDEActionHandler.registerAction(context, new PasteElementAction(context));
        DefaultIDEActionHandler.registerAction(context, new PasteReferenceAction(context));
        DefaultIDEActionHandler.registerAction(context, new TransplantAction(context));
        DefaultIDEActionHandler.registerAction(context, new DuplicateElementAction(context));
        DefaultIDEActionHandler.registerAction(context, new DeleteElementAction(context));
        DefaultIDEActionHandler.registerAction(context, new PropertiesAction(context));
        DefaultIDEActionHandler.registerAction(context, new SortElementsAction(context));
        DefaultIDEActionHandler.registerAction(context, new NodeTemplateAction(context));
        DefaultIDEActionHandler.registerAction(context, new ShowUsageAction(context));
        DefaultIDEActionHandler.registerAction(context, new GlobalHelpAction(context));
        DefaultIDEActionHandler.registerAction(context, new GlobalUserModeAction(context));
        DefaultIDEActionHandler.registerAction(context, new ExtendedSearch(context));
        DefaultIDEActionHandler.registerAction(context, new FindRestURIPathAction(context));
        DefaultIDEActionHandler.registerAction(context, new ToggleBreakpointAction(context));
        DefaultIDEActionHandler.registerAction(context, new ResumeDebugAction(context));
        DefaultIDEActionHandler.registerAction(context, new StepOverDebugAction(context));
        DefaultIDEActionHandler.registerAction(context, new CompileAction(context));
        DefaultIDEActionHandler.registerAction(context, new RunMainClassAction(context));
        DefaultIDEActionHandler.registerAction(context, new DebugMainClassAction(context));
        DefaultIDEActionHandler.registerAction(context, new ChooseMainExecutionConfigurationAction(context));
        DefaultIDEActionHandler.registerAction(context, new RunCurrentTaskAction(context));
        DefaultIDEActionHandler.registerAction(context, new DebugCurrentTaskAction(context));
        DefaultIDEActionHandler.registerAction(context, new ConfigureExecutionAction(context));
        DefaultIDEActionHandler.registerAction(context, new CreateExecutionConfigurationAction(context));
        DefaultIDEActionHandler.registerAction(context, new ActivateUserAction(context));
        DefaultIDEActionHandler.registerAction(context, new ToggleDebugUserAction(context));
        DefaultIDEActionHandler.registerAction(context, new MoveUpEditorAction(context));
        DefaultIDEActionHandler.registerAction(context, new MoveDownEditorAction(context));
        DefaultIDEActionHandler.registerAction(context, new DuplicateLineEditorAction(context));
        DefaultIDEActionHandler.registerAction(context, new TextManipulationEditorAction(context, TextManipulationEditorAction.TextManipulationActionType.DOUBLE_QUOTE));
        DefaultIDEActionHandler.registerAction(context, new TextManipulationEditorAction(context, TextManipulationEditorAction.TextManipulationActionType.SINGLE_QUOTE));
        DefaultIDEActionHandler.registerAction(context, new TextManipulationEditorAction(context, TextManipulationEditorAction.TextManipulationActionType.LINE_COMMENT));
        DefaultIDEActionHandler.registerAction(context, new TextManipulationEditorAction(context, TextManipulationEditorAction.TextManipulationActionType.BLOCK_COMMENT));
        DefaultIDEActionHandler.registerAction(context, new AutoCompleteEditorAction(context));
        DefaultIDEActionHandler.registerAction(context, new CodeTemplateEditorAction(context));
        DefaultIDEActionHandler.registerAction(context, new DeleteLineEditorAction(context));
        DefaultIDEActionHandler.registerAction(context, new InsertBreakEditorAction(context));
        // Besides the single editor actions above, the develop editor's own action list is
        // registered with the accelerator manager as a batch.
        IDEEditorActions.getDevelopEditorActions(context).forEach(context.getAcceleratorManager()::registerKeyAccelerator);
        DefaultIDEActionHandler.registerAction(context, new HeaderDialogTreeAction(context));
        // One new-item tree action per orientation, so each insert position gets its own
        // registration.
        DefaultIDEActionHandler.registerAction(context, new NewItemTreeAction(context, IDENode.Orientation.FIRST));
        DefaultIDEActionHandler.registerAction(context, new NewItemTreeAction(context, IDENode.Orientation.LAST));
        DefaultIDEActionHandler.registerAction(context, new NewItemTreeAction(context, IDENode.Orientation.BELOW));
        DefaultIDEActionHandler.registerAction(context, new NewItemTreeAction(context, IDENode.Orientation.ABOVE));
        IDEEditorActions.getTreeEditorActions(context).forEach(context.getAcceleratorManager()::registerKeyAccelerator);
        DefaultIDEActionHandler.registerAction(context, new SyncClassesWithFolderAction(context));
        DefaultIDEActionHandler.registerAction(context, new ReimportDirectoryAction(context));
        DefaultIDEActionHandler.registerAction(context, new ShowInExplorerAction(context));
    }

    @Override
    public UUID createElementID(String elementIdentifier) {
        // Valid only while an action runs or is redone, because currentRecord is set only then.
        // The same identifier gives the same UUID within one record, and since redo replays the
        // same record, elements created again on redo get their earlier IDs.
        assert (this.currentRecord != null);
        return this.currentRecord.getElementId(elementIdentifier);
    }

    @Override
    public void executeAction(IDEContext context, IDEAction action) {
        // Off the event thread the action runs through invokeAndWait, so the caller blocks until
        // it is done. The ControlFlowException is created first, on the caller's thread, so its
        // stack trace shows who requested the action.
        if (!LNSwingUtilities.isEventDispatchThread()) {
            try {
                ControlFlowException tracedException = new ControlFlowException();
                LNSwingUtilities.invokeAndWait(() -> this.runAction(context, action, tracedException));
            }
            catch (InterruptedException tracedException) {
            }
            catch (InvocationTargetException tracedException) {
                // A runtime exception from the action reaches the caller unchanged; other
                // throwables are only logged.
                Throwable cause = tracedException.getTargetException();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException)cause;
                }
                Logger.fatal(cause);
            }
        } else {
            // Already on the event thread, so the action runs directly and the trace is taken
            // here.
            this.runAction(context, action, new ControlFlowException());
        }
    }

    @Override
    public void executeNowUndoAfterCurrentAction(IDEContext context, IDEAction action, boolean global) {
        // Executes the sub-action at once and records it as a post-action of the current record.
        // Global ones go to the front of that deque, and because undo walks it from the front,
        // they are undone before local ones.
        assert (this.mode != ActionMode.IDLE) : "No main action to execute with.";
        this.scheduleSubAction(context, action, (record, scheduledAction) -> {
            record.addPostAction(scheduledAction, global);
            scheduledAction.execute(context);
        });
    }

    @Override
    public void executeNowUndoBeforeCurrentAction(IDEContext context, IDEAction action, boolean global) {
        // Same immediate execution, but recorded as a pre-action, which undo reaches before the
        // main action.
        this.scheduleSubAction(context, action, (record, scheduledAction) -> {
            record.addPreAction(scheduledAction, global);
            scheduledAction.execute(context);
        });
    }

    @Override
    public void executeAfterUndoBeforeCurrentAction(IDEContext context, IDEAction action) {
        // Queues the sub-action instead of running it; runPendingSubActions runs it after the main
        // action returns and records it as a global pre-action, so undo handles it before the main
        // action.
        assert (this.mode != ActionMode.IDLE) : "No main action to execute after.";
        assert (!this.runningScheduledTasks) : "No execute after while scheduled tasks are running!";
        this.scheduleSubAction(context, action, (record, scheduledAction) -> this.pendingBeforeActions.add(scheduledAction));
    }

    @Override
    public void executeAfterUndoAfterCurrentAction(IDEContext context, IDEAction action) {
        // Queued like the method above, but run after the before-queue is empty and recorded as a
        // local post-action at the end of the deque.
        assert (this.mode != ActionMode.IDLE) : "No main action to execute after.";
        assert (!this.runningScheduledTasks) : "No execute after while scheduled tasks are running!";
        this.scheduleSubAction(context, action, (record, scheduledAction) -> this.pendingAfterActions.add(scheduledAction));
    }

    @Override
    public void invokeLater(Runnable task) {
        // The task runs only when the next action, undo or redo drains the queue, not on its own.
        this.scheduledTasks.add(task);
    }

    @Override
    public void undoLastAction(final IDEContext context) {
        try {
            this.runOnEventThread(new Runnable(){

                @Override
                public void run() {
                    assert (DefaultIDEActionHandler.this.mode == ActionMode.IDLE) : "Tried to undo last action while in mode " + DefaultIDEActionHandler.this.mode;
                    DefaultIDEActionHandler.this.setMode(context, ActionMode.UNDO);
                    try {
                        // With nothing to undo, for example lastExecutedIndex -1, only the mode
                        // switch and the reset happen.
                        if (DefaultIDEActionHandler.this.lastExecutedIndex >= 0 && DefaultIDEActionHandler.this.lastExecutedIndex < DefaultIDEActionHandler.this.actionHistory.size()) {
                            // Undo runs before the index moves. If it throws, lastExecutedIndex
                            // stays put and the finally block still returns to IDLE.
                            ActionRecord actionRecord = DefaultIDEActionHandler.this.actionHistory.get(DefaultIDEActionHandler.this.lastExecutedIndex);
                            actionRecord.undo(context);
                            // Tasks queued during the undo are drained before the button states
                            // refresh.
                            DefaultIDEActionHandler.this.runScheduledTasks();
                            DefaultIDEActionHandler.this.lastExecutedIndex--;
                            DefaultIDEActionHandler.this.updateUndoRedoState(context);
                        }
                    }
                    finally {
                        // The key translator is reset whether or not the undo succeeded, and
                        // switching to IDLE releases events pooled during the undo.
                        context.getExternalAccessManager().getNodeResolver().getKeyTranslator().reset();
                        DefaultIDEActionHandler.this.setMode(context, ActionMode.IDLE);
                    }
                }
            });
        }
        catch (InterruptedException interruptedException) {
        }
    }

    @Override
    public void redoNextAction(final IDEContext context) {
        try {
            this.runOnEventThread(new Runnable(){

                @Override
                public void run() {
                    assert (DefaultIDEActionHandler.this.mode == ActionMode.IDLE) : "Tried to redo action while in mode " + DefaultIDEActionHandler.this.mode;
                    DefaultIDEActionHandler.this.setMode(context, ActionMode.REDO);
                    try {
                        // A redo exists only when the index is below the last entry; for example,
                        // with 3 records and index 0, the index becomes 1 and record 1 is
                        // replayed.
                        if (DefaultIDEActionHandler.this.lastExecutedIndex < DefaultIDEActionHandler.this.actionHistory.size() - 1) {
                            ++DefaultIDEActionHandler.this.lastExecutedIndex;
                            // currentRecord must point at the replayed record, so sub-actions it
                            // schedules and element IDs it requests go to that record.
                            DefaultIDEActionHandler.this.currentRecord = DefaultIDEActionHandler.this.actionHistory.get(DefaultIDEActionHandler.this.lastExecutedIndex);
                            // ActionRecord.execute clears the old pre and post lists and reruns
                            // the root, which in REDO mode schedules and records its sub-actions
                            // again.
                            DefaultIDEActionHandler.this.currentRecord.execute(context);
                            DefaultIDEActionHandler.this.runPendingSubActions(context);
                            DefaultIDEActionHandler.this.runScheduledTasks();
                            DefaultIDEActionHandler.this.updateUndoRedoState(context);
                        }
                    }
                    finally {
                        context.getExternalAccessManager().getNodeResolver().getKeyTranslator().reset();
                        DefaultIDEActionHandler.this.setMode(context, ActionMode.IDLE);
                    }
                }
            });
        }
        catch (InterruptedException interruptedException) {
        }
    }

    @Override
    public List<? extends IDEAction> getHistory() {
        // Returns the live list, so callers see later additions and removals.
        return this.actionHistory;
    }

    @Override
    public int getLastExecutedActionIndex() {
        return this.lastExecutedIndex;
    }

    @Override
    public boolean hasUnsavedChanges() {
        // Example: saved at index 2, then two undos move the index to 0, so changes show as
        // unsaved until two redos bring it back to 2.
        return this.savePointIndex != this.lastExecutedIndex;
    }

    @Override
    public void markSavePoint() {
        this.savePointIndex = this.lastExecutedIndex;
    }

    @Override
    public void setActionNumberLimitationSetting(IDEContext context, boolean limited, int limitNumber) {
        // The new limit applies at once and trims the oldest records if the history is already
        // longer.
        this.historyManager.setActionNumberLimitationSetting(limited, limitNumber);
        this.limitActionHistory(context);
    }

    @Override
    public IDEHistoryManager getHistoryManager() {
        return this.historyManager;
    }

    @Override
    public IDEActionStorage getActionStorage() {
        return this.actionStorage;
    }

    @Override
    public void poolEvents() {
        // Pooling stays on until the task posted by releaseEvents runs; setMode calls this each
        // time it leaves IDLE.
        this.eventsPooled = true;
    }

    @Override
    public void dispatchOrPool(Runnable event) {
        // While pooled, the event is kept instead of run, and adding the same instance again has
        // no effect.
        if (this.eventsPooled) {
            this.pooledEvents.add(event);
        } else {
            event.run();
        }
    }

    @Override
    public void releaseEvents(IDEContext context) {
        // The release is deferred twice: first through the node manager's task queue, then onto
        // the event thread. Only there is the flag cleared and the pool run and emptied, so events
        // pooled in between join the same batch.
        context.getNodeManager().scheduleTask(dm -> LNSwingUtilities.invokeLater(() -> {
            this.eventsPooled = false;
            this.pooledEvents.forEach(Runnable::run);
            this.pooledEvents.clear();
        }));
    }

    @Override
    public void limitActionHistory(IDEContext context) {
        // Does nothing unless a limit is set.
        if (this.historyManager.isActionNumberLimited()) {
            HistoryTreeModel actionModel = context.getModelManager().getActionHistoryTreeModel();
            // Drops the oldest records one at a time, and each removal shifts both indexes down by
            // one so they keep pointing at the same records. For example, with limit 3, four
            // records and both indexes at 3, record 0 goes and both become 2.
            while (this.actionHistory.size() > this.historyManager.getActionNumberLimit()) {
                if (actionModel != null) {
                    // The history tree model, when present, loses its first child in step with the
                    // list.
                    actionModel.removeFirstChild();
                }
                ActionRecord action = this.actionHistory.remove(0);
                --this.savePointIndex;
                --this.lastExecutedIndex;
                // Each removal overwrites the origin description, so after the loop it describes
                // the last record removed.
                this.historyManager.setHistoryOriginDescription(action.debugInfo(context));
            }
            this.updateUndoRedoState(context);
        }
    }

    @Override
    public Int32 getBaseRevisionNumber() {
        // The handler has no revision base of its own and reports zero.
        return Int32.ZERO;
    }

    private static void registerAction(IDEContext context, IDEActionListener action) {
        context.getAcceleratorManager().registerKeyAccelerator(action);
    }

    private void runAction(IDEContext context, IDEAction action, ControlFlowException exceptionTrace) {
        // Asserts that no other action, undo or redo is running; switching to ACTIVE then pools
        // events and pauses validation display until the finally block.
        assert (this.mode == ActionMode.IDLE) : "Reentrant execution of " + action.debugInfo(context);
        this.setMode(context, ActionMode.ACTIVE);
        try {
            // the save point lies in the discarded redo history and can no longer be reached
            if (this.savePointIndex > this.lastExecutedIndex) {
                // Example: saved at 2, undone to 0, then a new action runs; since 2 > 0 the save
                // point becomes unreachable and hasUnsavedChanges stays true.
                this.savePointIndex = UNSAVED_INDEX;
            }
            // The record is created before execute, so createElementID and sub-action scheduling
            // during the action have a target; its root takes scheduling index 0.
            this.currentRecord = new ActionRecord(action, exceptionTrace);
            try {
                action.execute(context);
                // Queued sub-actions run after the main action and before queued tasks, so the
                // tasks see their effects.
                this.runPendingSubActions(context);
                this.runScheduledTasks();
            }
            catch (Exception e) {
                // On failure, the partial work is undone through the record, including sub-actions
                // it has already recorded. The action is not recorded and the redo history is
                // kept; the dialog is skipped in headless environments.
                Logger.fatal(e);
                if (!GraphicsEnvironment.isHeadless()) {
                    LNExceptionDialogCreator.newDialog(context).withTitle((Data)UIText.DE("Aktion ausf\u00fchren")).withMessage((Data)UITextBlock.DE("Beim Ausf\u00fchren der Aktion ist ein Fehler aufgetreten.\nEs wird versucht, die Aktion r\u00fcckg\u00e4ngig zu machen.\nBitte \u00fcberpr\u00fcfen Sie die Integrit\u00e4t Ihrer Daten!")).withThrowable(e).show();
                }
                // The key translator is reset before the undo, and again in the finally block.
                context.getExternalAccessManager().getNodeResolver().getKeyTranslator().reset();
                this.currentRecord.undo(context);
                return;
            }
            // Only a successful action cuts off the redo branch, records itself and then trims the
            // history, so the limit counts the new record.
            this.discardRedoActions(context);
            this.recordAction(context);
            this.limitActionHistory(context);
            assert (this.actionStorage.isEmpty()) : "An AbstractStorableIDEAction was stored but not executed!";
        }
        finally {
            // Clearing currentRecord makes createElementID fail its assertion outside an action;
            // this finally block also runs after the failure path returns.
            this.currentRecord = null;
            context.getExternalAccessManager().getNodeResolver().getKeyTranslator().reset();
            this.setMode(context, ActionMode.IDLE);
        }
    }

    private void recordAction(IDEContext context) {
        // Appended after discardRedoActions, so the new record lands at lastExecutedIndex + 1 and
        // the index then moves onto it.
        this.actionHistory.add(this.currentRecord);
        ++this.lastExecutedIndex;
        if (context.getModelManager().getActionHistoryTreeModel() != null) {
            // The tree node gets a supplier of the current index along with the record's own fixed
            // position, so it can follow later undos and redos; it is also handed the record's
            // pre- and post-action deques.
            context.getModelManager().getActionHistoryTreeModel().addAction(new ActionHistoryMainNode(context, this::getLastExecutedActionIndex, this.currentRecord, this.currentRecord.preActions, this.currentRecord.postActions, this.lastExecutedIndex));
        }
    }

    private void discardRedoActions(IDEContext context) {
        // Example: with 5 records and lastExecutedIndex 1, records 4, 3 and 2 are removed from the
        // end, and the tree model, when present, loses a last child for each.
        int timeTravelIndex = this.lastExecutedIndex + 1;
        while (this.actionHistory.size() > timeTravelIndex) {
            this.actionHistory.remove(this.actionHistory.size() - 1);
            if (context.getModelManager().getActionHistoryTreeModel() == null) continue;
            context.getModelManager().getActionHistoryTreeModel().removeLastChild();
        }
    }

    private void updateUndoRedoState(IDEContext context) {
        // Undo is enabled while any record is applied, and redo while an undone record follows the
        // index.
        if (this.undoAction != null) {
            this.undoAction.setEnabled(this.lastExecutedIndex >= 0);
        }
        if (this.redoAction != null) {
            this.redoAction.setEnabled(this.lastExecutedIndex < this.actionHistory.size() - 1);
        }
        // Refreshes the IDE panel after each change to the history position.
        context.getIDEPanel().refresh();
    }

    private void runPendingSubActions(IDEContext context) {
        ScheduledAction action;
        // The before-queue is emptied before the after-queue starts. Because each loop re-checks
        // for emptiness, entries added to the queue being drained are handled in the same pass.
        while (!this.pendingBeforeActions.isEmpty()) {
            action = this.pendingBeforeActions.removeFirst();
            if (this.mode.shouldExecuteSubActions()) {
                // Recorded as global, so each goes to the front of the pre-actions, while the
                // after-actions below are appended to the end of the post-actions.
                this.currentRecord.addPreAction(action, true);
            }
            action.execute(context);
        }
        while (!this.pendingAfterActions.isEmpty()) {
            action = this.pendingAfterActions.removeFirst();
            if (this.mode.shouldExecuteSubActions()) {
                this.currentRecord.addPostAction(action, false);
            }
            action.execute(context);
        }
    }

    private void scheduleSubAction(IDEContext context, IDEAction action, BiConsumer<ActionRecord, ScheduledAction> adder) {
        // In ACTIVE and REDO the sub-action is wrapped with the record's next scheduling index and
        // a trace of this call site, then handed to the adder. In IDLE and UNDO it is not
        // executed, and a killable action is killed instead.
        if (this.mode.shouldExecuteSubActions()) {
            ScheduledAction scheduledAction = new ScheduledAction(action, new ControlFlowException(), this.currentRecord.nextSchedulingIndex());
            adder.accept(this.currentRecord, scheduledAction);
        } else if (action instanceof IDEAction.KillableIDEAction) {
            ((IDEAction.KillableIDEAction)action).kill(context);
        }
    }

    private void runScheduledTasks() {
        // The flag lets the execute-after methods assert they are not called from a task. It is
        // reset even when a task throws, and any tasks still queued wait for the next drain.
        this.runningScheduledTasks = true;
        try {
            while (!this.scheduledTasks.isEmpty()) {
                // Tasks added while draining run in the same loop.
                this.scheduledTasks.poll().run();
            }
        }
        finally {
            this.runningScheduledTasks = false;
        }
    }

    private void runOnEventThread(Runnable r) throws InterruptedException {
        try {
            // On the event thread the work is posted with invokeLater, so the undo or redo runs
            // after the current event and this method returns first. Off it, the focus owner is
            // cleared on the event thread and the work then runs on the calling thread.
            if (LNSwingUtilities.isEventDispatchThread()) {
                FocusManager.getCurrentManager().clearFocusOwner();
                LNSwingUtilities.invokeLater(r);
            } else {
                LNSwingUtilities.invokeAndWait(FocusManager.getCurrentManager()::clearFocusOwner);
                r.run();
            }
        }
        catch (InvocationTargetException e) {
            // invokeAndWait reports a failure while clearing focus as InvocationTargetException,
            // which is rethrown here as an IllegalStateException.
            throw new IllegalStateException("snh", e);
        }
    }

    private void setMode(IDEContext context, ActionMode mode) {
        // Leaving IDLE pools events and pauses validation display, and returning to IDLE reverses
        // both. Each non-IDLE stretch must therefore end with a switch to IDLE, which the callers
        // do in finally blocks.
        this.mode = mode;
        if (mode == ActionMode.IDLE) {
            this.releaseEvents(context);
            context.getIDEPanel().resumeValidationDisplay();
        } else {
            this.poolEvents();
            context.getIDEPanel().pauseValidationDisplay();
        }
    }

    /**
     * Undoable unit made of one root action plus the pre- and post-actions recorded while it ran;
     * actionHistory stores these, and undo and redo operate on them.
     */
    private static class ActionRecord
    implements IDEAction {
        private final ScheduledAction rootAction;
        /**
         * Counter shared by root and sub-actions: the root gets 0 and each later sub-action the
         * next number, in scheduling order.
         */
        private int subActionCounter = 0;
        /**
         * True after prepareUndo until the next execute, so undo prepares at most once per
         * execution.
         */
        private boolean prepared = false;
        /**
         * Created on the first add; null means no sub-action of that kind was recorded.
         */
        private Deque<ScheduledAction> postActions;
        private Deque<ScheduledAction> preActions;
        /**
         * Created on first use and kept across redo, so replays reuse the same IDs.
         */
        private Map<String, UUID> elementIds;

        private ActionRecord(IDEAction action, ControlFlowException exceptionTrace) {
            // Field initializers have already run, so the counter is 0 here and the root takes
            // index 0.
            this.rootAction = new ScheduledAction(action, exceptionTrace, this.nextSchedulingIndex());
        }

        private UUID getElementId(String identifier) {
            if (this.elementIds == null) {
                this.elementIds = new HashMap<String, UUID>();
            }
            // Example: asking twice for the same identifier returns the UUID created on the first
            // request.
            return this.elementIds.computeIfAbsent(identifier, i -> DataUtils.createUUID());
        }

        private void addPostAction(ScheduledAction action, boolean global) {
            if (this.postActions == null) {
                this.postActions = new ArrayDeque<ScheduledAction>();
            }
            // Global entries are placed first, so the most recent global one is visited first;
            // local entries keep their scheduling order behind them.
            if (global) {
                this.postActions.addFirst(action);
            } else {
                this.postActions.add(action);
            }
        }

        private void addPreAction(ScheduledAction action, boolean global) {
            if (this.preActions == null) {
                this.preActions = new ArrayDeque<ScheduledAction>();
            }
            if (global) {
                this.preActions.addFirst(action);
            } else {
                this.preActions.add(action);
            }
        }

        private int nextSchedulingIndex() {
            return this.subActionCounter++;
        }

        @Override
        public void execute(IDEContext context) {
            // Sub-actions from the previous run are dropped, because rerunning the root in REDO
            // mode schedules and records them again.
            if (this.preActions != null) {
                this.preActions.clear();
            }
            if (this.postActions != null) {
                this.postActions.clear();
            }
            this.rootAction.execute(context);
            // Reset so that the next undo prepares against the state this run produced.
            this.prepared = false;
        }

        @Override
        public void prepareUndo(IDEContext context) {
            assert (!this.prepared);
            // Every part is prepared, in pre, root, post order, before any of them is undone.
            this.forEachAction(context, IDEAction::prepareUndo);
            this.prepared = true;
        }

        @Override
        public void undo(IDEContext context) {
            // Prepares first only if prepareUndo has not run since the last execute.
            if (!this.prepared) {
                this.prepareUndo(context);
            }
            this.forEachAction(context, IDEAction::undo);
        }

        @Override
        public String debugInfo(IDEContext context) {
            // Builds the root's text followed by PRE(...) and ADD(...) lists of sub-action texts,
            // one list for each deque that exists; deleteCharAt drops the comma after the last
            // entry.
            StringBuilder sb = new StringBuilder(this.rootAction.debugInfo(context));
            if (this.preActions != null) {
                sb.append(" PRE(");
                for (IDEAction action : this.preActions) {
                    sb.append(action.debugInfo(context)).append(",");
                }
                sb.deleteCharAt(sb.length() - 1);
                sb.append(")");
            }
            if (this.postActions != null) {
                sb.append(" ADD(");
                for (IDEAction action : this.postActions) {
                    sb.append(action.debugInfo(context)).append(",");
                }
                sb.deleteCharAt(sb.length() - 1);
                sb.append(")");
            }
            return sb.toString();
        }

        @Override
        public ActionHistoryNode getHistoryNode(IDEContext context) {
            // The record appears in the history as its root action's node.
            return this.rootAction.getHistoryNode(context);
        }

        private void forEachAction(IDEContext context, BiConsumer<IDEAction, IDEContext> consumer) {
            // Visits pre-actions, then the root, then post-actions, each deque from front to back;
            // prepareUndo and undo both use this order.
            if (this.preActions != null) {
                for (ScheduledAction action : this.preActions) {
                    consumer.accept(action, context);
                }
            }
            consumer.accept(this.rootAction, context);
            if (this.postActions != null) {
                for (ScheduledAction action : this.postActions) {
                    consumer.accept(action, context);
                }
            }
        }
    }

    /**
     * Wraps an action with the stack trace of where it was scheduled and its scheduling index.
     * Each call goes through invokeAction, so a failure carries that trace.
     */
    private static class ScheduledAction
    implements IDEAction {
        private final IDEAction action;
        private final ControlFlowException creationTrace;
        private final int schedulingIndex;

        public ScheduledAction(IDEAction action, ControlFlowException creationTrace, int schedulingIndex) {
            this.action = action;
            this.creationTrace = creationTrace;
            this.schedulingIndex = schedulingIndex;
        }

        @Override
        public void execute(IDEContext context) {
            // The mode passed here only labels a failure message; it does not change the handler's
            // mode.
            this.invokeAction(context, IDEAction::execute, ActionMode.ACTIVE);
        }

        @Override
        public void prepareUndo(IDEContext context) {
            this.invokeAction(context, IDEAction::prepareUndo, ActionMode.UNDO);
        }

        @Override
        public void undo(IDEContext context) {
            this.invokeAction(context, IDEAction::undo, ActionMode.UNDO);
        }

        @Override
        public String debugInfo(IDEContext context) {
            return this.action.debugInfo(context);
        }

        @Override
        public ActionHistoryNode getHistoryNode(IDEContext context) {
            // Adds to the wrapped action's node a stack-trace supplier and the scheduling index;
            // the trace text is built only when the supplier is called.
            ActionHistoryNode node = this.action.getHistoryNode(context);
            node.setStackTraceSupplier(this::stackTraceText);
            node.setSchedulingIndex(this.schedulingIndex);
            return node;
        }

        private String stackTraceText() {
            StringWriter result = new StringWriter();
            // Renders the saved scheduling trace as text, including the exception's own first
            // line.
            this.creationTrace.printStackTrace(new PrintWriter(result));
            return result.toString();
        }

        private void invokeAction(IDEContext context, BiConsumer<IDEAction, IDEContext> invocation, ActionMode mode) {
            try {
                invocation.accept(this.action, context);
            }
            catch (Throwable t) {
                // Any throwable, errors included, is rethrown unchecked with the mode and the
                // scheduling trace, and the original becomes its cause.
                throw new IDEActionExecutionException(mode, this.creationTrace, t);
            }
        }
    }

    // Never thrown; only records the stack trace of the place where an action was scheduled.
    private static final class ControlFlowException
    extends RuntimeException {
        private ControlFlowException() {
        }
    }

    /**
     * Thrown when a scheduled action fails; its message holds the trace of where that action was
     * scheduled.
     */
    public static final class IDEActionExecutionException
    extends RuntimeException {
        private IDEActionExecutionException(ActionMode mode, ControlFlowException exceptionTrace, Throwable cause) {
            super(IDEActionExecutionException.buildMessage(mode, exceptionTrace), cause);
            // Its own stack trace is emptied, since the message already shows where the action was
            // scheduled and the cause shows where it failed.
            this.setStackTrace(new StackTraceElement[0]);
        }

        private static String buildMessage(ActionMode mode, ControlFlowException exceptionTrace) {
            StringWriter tempResult = new StringWriter();
            exceptionTrace.printStackTrace(new PrintWriter(tempResult));
            String traceString = tempResult.toString();
            // The substring drops the first printed line, which names the exception itself, and
            // trim removes surrounding whitespace, leaving only the frames.
            return "Exception occured during action execution (" + mode + "). Stack trace of action scheduling is:\n\t" + traceString.substring(traceString.indexOf(System.getProperty("line.separator")) + 1).trim();
        }
    }

    /**
     * Each mode says whether sub-actions are scheduled and recorded: ACTIVE and REDO do, IDLE and
     * UNDO do not, so during undo a killable sub-action is killed instead of run.
     */
    private static enum ActionMode {
        IDLE(false),
        ACTIVE(true),
        UNDO(false),
        REDO(true);

        private final boolean executesSubActions;

        private ActionMode(boolean executesSubActions) {
            this.executesSubActions = executesSubActions;
        }

        public boolean shouldExecuteSubActions() {
            return this.executesSubActions;
        }
    }
}
