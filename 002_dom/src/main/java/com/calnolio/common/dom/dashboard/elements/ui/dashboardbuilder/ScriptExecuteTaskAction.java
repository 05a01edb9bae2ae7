/*
 * Runs a dashboard's script tasks, either as a button action or through the static helpers. The
 * action form calls executeTask only while its dashboard context is active. executeTask first
 * commits pending UI edits and then runs the task against the context's UI root script, using a
 * designer script engine. executeParallelTask runs the task behind a please-wait dialog when it is
 * called on the event dispatch thread with a UI context; otherwise it runs the task directly on
 * the calling thread. Any script failure is caught during the run and handled afterwards: it is
 * rethrown as an IllegalStateException when the data provider is commitable or the thread is not
 * the event dispatch thread, and otherwise it is logged and shown in a process-log dialog.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder;

import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.script.elements.ExecutionContextEnhancer;
import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.common.dom.script.elements.ScriptEngine;
import com.calnolio.common.dom.script.elements.tasks.TaskableElement;
import com.calnolio.common.dom.script.util.CommitableDataProvider;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.common.dom.script.util.PleaseWaitEnabledCommitableDataProvider;
import com.calnolio.lisa.log.LogEntry;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.ScriptExceptionUtil;
import com.calnolio.lisa.util.interrupt.UserAbortController;
import com.calnolio.lisa.widgets.LNAction;
import com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitFactory;
import com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitFinisher;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.lisa.widgets.processlogger.StringBufferProcessLogger;
import com.calnolio.lisa.widgets.processlogger.ui.ProcessLoggerViewDialogCreator;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.event.ActionEvent;

import ln.base_data.i18n.UIText;
import ln.base_log.Logger;
import ln.base_util.ThrowableUtil;
import ln.source.api.ScriptExecutionException;
import ln.source.java.CallStack;

import org.jetbrains.annotations.Nullable;

public class ScriptExecuteTaskAction extends LNAction {

    private final TaskableElement taskElement;
    private final DashboardUIContext dashboardContext;
    /**
     * Adjusts the execution context of each run, for example with task input values.
     */
    private final ExecutionContextEnhancer enhancer;

    public ScriptExecuteTaskAction(TaskableElement taskElement, DashboardUIContext dashboardContext, ExecutionContextEnhancer enhancer) {
        this.dashboardContext = dashboardContext;
        this.taskElement = taskElement;
        this.enhancer = enhancer;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        runIfActive();
    }

    /**
     * <p>Commits pending changes of the dashboard and runs the given task, if any.</p>
     *
     * @param context The context.
     * @param taskElement The <code>TaskableElement</code> to execute.
     * @param enhancer The enhancer to modify the execution context.
     */
    public static void executeTask(DashboardUIContext context, @Nullable TaskableElement taskElement, ExecutionContextEnhancer enhancer) {
        // Commits first so the script reads the values currently being edited; this happens even
        // when there is no task.
        LNSwingUtilities.commitChanges(context.getDashboardTarget().getComponent());

        if(taskElement != null) {
            // The UI root node is assumed to be the Script that contains the task.
            Script script = (Script)context.getDataProvider().getUIRootNode();

            ScriptEngine scriptEngine = ScriptEngine.createScriptDesignerEngine(context);
            DOMVariableDataProvider dataProvider = context.getDataProvider();

            executeParallelTask(context.getUIContext(), scriptEngine, script, taskElement, dataProvider, enhancer);
        }
    }

    /**
     * <p>
     *     Executes the given task and will display a please wait dialog if executed
     *     in the event dispatch thread with a UI context.
     * </p>
     *
     * @param uiContext The UI context, may be null.
     * @param scriptEngine The script engine to use.
     * @param script The underlying script.
     * @param taskElement The task to execute.
     * @param dataProvider The data provider of the UI.
     * @param executionContextEnhancer The enhancer to enhance the task.
     */
    public static void executeParallelTask(@Nullable UIContext uiContext, ScriptEngine scriptEngine, Script script,
            TaskableElement taskElement, DOMVariableDataProvider dataProvider, ExecutionContextEnhancer executionContextEnhancer) {

        if(taskElement != null) {
            // Shared by the please-wait display and the data provider wrapper in runScript.
            PleaseWaitFinisher pleaseWaitFinisher = new PleaseWaitFinisher();

            // Stores the script exception instead of letting it escape from run, so finishTask can
            // deal with it after the run, on the thread that called executeParallelTask.
            class ParallelTask implements Runnable {

                /**
                 * Collects the run's log output, which is shown if the script fails.
                 */
                private final ProcessLogger logger = new StringBufferProcessLogger();
                private ScriptExecutionException scriptException;

                @Override
                public void run() {
                    try {
                        runScript(taskElement, dataProvider, scriptEngine, script, executionContextEnhancer, logger, pleaseWaitFinisher);
                    }
                    catch(ScriptExecutionException e) {
                        scriptException = e;
                    }
                }

                private void finishTask() {
                    if(scriptException != null) {
                        if (isCommitable(dataProvider)) {
                            // Only the cause of the script exception is wrapped and passed on to
                            // the caller.
                            throw new IllegalStateException(ThrowableUtil.getCause(scriptException));
                        }
                        else {
                            ScriptExceptionUtil.logOnce(scriptException, logger);
                            showProcessLog(logger, uiContext);
                        }
                    }
                }
            }

            ParallelTask parallelTask = new ParallelTask();
            if(LNSwingUtilities.isEventDispatchThread() && uiContext != null) {
                // The abort controller is linked to the current interruptable call stack, so the
                // user can stop the run from the please-wait dialog.
                UserAbortController userAbortController = new UserAbortController(true);
                userAbortController.registerInterruptableByUser(CallStack.getInterruptable());
                PleaseWaitFactory.showIfNecessary(uiContext, UIText.DE("Daten werden aktualisiert..."), parallelTask,
                        userAbortController, pleaseWaitFinisher);
            }
            else { // ensure that please wait is not displayed
                // Finishing the finisher before the run keeps a please-wait dialog from showing
                // for this synchronous run.
                pleaseWaitFinisher.tryFinish();
                parallelTask.run();
            }
            // Called after both branches, so failures are handled the same way however the task
            // was started.
            parallelTask.finishTask();
        }
    }

    protected DashboardUIContext getDashboardContext() {
        return dashboardContext;
    }

    private void runIfActive() {
        // In any other activation state nothing happens, not even the commit.
        if(this.dashboardContext.getActivationState() == DashboardUIContext.ActivationState.ACTIVE) {
            executeTask(this.dashboardContext, this.taskElement, this.enhancer);
        }
    }

    private static boolean isCommitable(DOMVariableDataProvider dataProvider) {
        // For example, a plain provider on the event dispatch thread gives false, so the failure
        // is logged and shown; the same provider on a worker thread gives true, so the exception
        // is rethrown.
        return dataProvider instanceof CommitableDataProvider
                || !LNSwingUtilities.isEventDispatchThread()
                ;
    }

    private static void runScript(TaskableElement taskElement, DOMVariableDataProvider dataProvider,
            ScriptEngine scriptEngine, Script script, ExecutionContextEnhancer executionContextEnhancer,
            ProcessLogger logger, PleaseWaitFinisher pleaseWaitFinisher) throws ScriptExecutionException {

        // Wraps the provider so the script's data access is tied to the please-wait finisher.
        DOMVariableDataProvider provider = new PleaseWaitEnabledCommitableDataProvider(dataProvider, pleaseWaitFinisher);
        scriptEngine.executeScript(logger, script, taskElement, provider,
                executionContextEnhancer);
    }

    private static void showProcessLog(ProcessLogger logger, @Nullable UIContext context) {
        if(context != null) {
            // Deferred to a later event, so the dialog opens after the current event handling has
            // finished.
            LNSwingUtilities.invokeLater((new Runnable() {
                public void run() {
                    ProcessLoggerViewDialogCreator.showDialog(context.getXWindow(), context,
                                    UIText.DE("Aufgabe ausf\u00fchren"),
                                    logger.getProcessLogElement(),
                                    true);
                    // The log entry is written inside the deferred run, so without a UI context
                    // neither the dialog nor the log entry happens.
                    Logger.log(LogEntry.create("INFO on script processing",
                            logger.getProcessLogElement().getXMLElement()));
                }
            }));
        }
    }
}
