/*
 * Builds and shows the dialog that runs a program's start task, with a process-logger panel and,
 * if the executable has one, a dashboard theater panel. showIDEProgramExecutionDialog is the entry
 * point: it creates the helper, has the base-class builder make the dialog and shows it. The
 * application ends when the dialog closes, unless a restart is under way, or when construction
 * throws LicenseException. The start task runs in ProgramExecutionTask, which wraps the given
 * context in ExecutionContextWrapper so that tasks see headless dashboard and form handlers and
 * their own task engine. ExecutionStateCommunicator disables the dashboard panels once the run
 * starts.
 */
package com.calnolio.common.ide.nodes.mainclasses;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.common.ide.execution.configuration.DialogExecutionConfiguration;
import com.calnolio.common.ide.external.IDECommunicationHandler;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.io.IDEProgram;
import com.calnolio.common.ide.nodes.AbstractIDEProgramExecutionDialogCreator;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.connections.ConnectionNode;
import com.calnolio.common.ide.nodes.connections.InvalidConnectionConfigException;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.nodes.tasks.DefaultTaskExecutionEngine;
import com.calnolio.common.ide.nodes.tasks.ErrorHandlingTaskWrapper;
import com.calnolio.common.ide.nodes.tasks.TaskExecutionEngine;
import com.calnolio.common.ide.nodes.tasks.TaskNode;
import com.calnolio.common.ide.nodes.tasks.parameter.TaskParameterContext;
import com.calnolio.common.ide.nodes.ui.IDETheater;
import com.calnolio.lisa.license.legacy.LicenseException;
import com.calnolio.lisa.util.ScriptExceptionUtil;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.lisa.widgets.processlogger.ProcessLoggerTask;
import com.calnolio.lisa.widgets.processlogger.ui.ProcessLoggerExecutionPanel;
import com.calnolio.lisa.widgets.processlogger.ui.StateCommunicator;

import java.io.IOException;

import ln.application.Application;
import ln.base_connection.Connection;
import ln.base_log.Logger;
import ln.source.api.ScriptExecutionException;
import ln.ui_x.dialog.XDialog;

import calnolio.api.dashboard.fidataaccess.DataProvider;
import calnolio.api.dashboard.fidataaccess.ExternalAccessManager;
import calnolio.api.dashboard.fidataaccess.engines.ExecutionEngine;
import calnolio.api.rest.contract.ResourceModule;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IDEProgramExecutionDialogCreator extends AbstractIDEProgramExecutionDialogCreator {

    /**
     * All four fields are read by createProcessLoggerExecutionPanel.
     */
    private final IDEExecutionContext executionContext;
    private final NodeResolver resolver;
    private final ProjectNode projectNode;
    private final ProgramExecutable executable;

    public static void showIDEProgramExecutionDialog(IDEExecutionContext executionContext,
            NodeResolver resolver,
            ProjectNode projectNode,
            ProgramExecutable executable) {
        // A LicenseException from building the dialog is logged as fatal. The execution context
        // and then the application are shut down with exit code -1, and the dialog is never shown.
        try {
            createDialog(executionContext, resolver, projectNode, executable).show();
        } catch (LicenseException ex) {
            Logger.fatal(ex);
            executionContext.shutdown();
            Application.shutdown(-1);
        }
    }

    private static XDialog createDialog(IDEExecutionContext executionContext,
            NodeResolver resolver,
            ProjectNode projectNode,
            ProgramExecutable executable) throws LicenseException {

        IDEProgramExecutionDialogCreator helper = new IDEProgramExecutionDialogCreator(executionContext,
            resolver,
            projectNode,
            executable);

        // The helper itself is handed to the builder, and the close callback below consults its
        // restart state.
        return AbstractIDEProgramExecutionDialogCreator.createBuilder(executionContext.getDashboardHandler()
                .getUIContext(),
            null,
            executable.getExecutableName(),
            false,
            helper)
            .onClose(() -> {
                // Closing the dialog ends the program, shutting the context down before
                // Application.shutdown(-1). While the helper is restarting, neither call is made,
                // so the process stays up.
                if (!helper.isRestarting()) {
                    executionContext.shutdown();
                    Application.shutdown(-1);
                }
            })
            .create();
    }

    private IDEProgramExecutionDialogCreator(IDEExecutionContext executionContext,
            NodeResolver resolver,
            ProjectNode projectNode,
            ProgramExecutable executable)
            throws LicenseException {

        // The superclass takes the same UI context the builder gets, from the dashboard handler.
        super(executionContext.getDashboardHandler().getUIContext());
        this.executionContext = executionContext;
        this.resolver = resolver;
        this.projectNode = projectNode;
        this.executable = executable;

        // The restart task comes from the context's execution configuration. It and the four
        // fields are set before initGUI, so any overridden hook reached during GUI setup sees
        // them.
        setRestartTask(executionContext.getExecutionConfiguration().getRestartTask());

        initGUI();
    }

    // AbstractIDEProgramExecutionDialogCreator ---------------------------------------------------------------------

    @Override
    protected ProcessLoggerExecutionPanel createProcessLoggerExecutionPanel() {
        // The theater panel, when there is one, is added before the logger panel is built.
        addExecutionTheaterPanel(executionContext, resolver, projectNode, executable);

        // The executable's start task supplies both the panel's title and the task the logger
        // runs.
        TaskNode taskNode = executable.getStartTask(resolver);
        ProcessLoggerExecutionPanel panel = new ProcessLoggerExecutionPanel(getUIContext(),
            false,
            new ExecutionStateCommunicator(),
            null,
            taskNode.getName());

        // The task gets the plain context and wraps it itself; the panel hook is given the same
        // task instance.
        ProgramExecutionTask task = new ProgramExecutionTask(executionContext, taskNode);
        panel.setProcessLoggerTask(task, "INFO.IDE_Program", new ProcessLoggerExecutionPanelHook(task));

        return panel;
    }

    // Helper Methods -----------------------------------------------------------------------------------------------

    private void addExecutionTheaterPanel(IDEExecutionContext executionContext, NodeResolver resolver,
            ProjectNode projectNode, ProgramExecutable executable) {
        // Executables without a theater node get no dashboard panel; otherwise one is created
        // through GUIRunnable and titled with the executable's name.
        IDETheater executionTheaterNode = executable.getExecutionTheaterNode(resolver);
        if (executionTheaterNode != null) {
            addDashboardPanel(
                GUIRunnable.createDashboardPanel(executionContext, projectNode, executionTheaterNode, resolver),
                executable.getExecutableName());
        }
    }

    // Inner Classes ------------------------------------------------------------------------------------------------

    private static class ProgramExecutionTask extends ProcessLoggerTask {
        private final IDEExecutionContext context;
        private final TaskNode startTask;

        ProgramExecutionTask(IDEExecutionContext context, TaskNode startTask) {
            // Wrapping here gives this run headless handlers and a task engine bound to the
            // wrapper.
            this.context = new ExecutionContextWrapper(context);
            this.startTask = startTask;
        }

        @Override
        public void execute() throws UserAbortedException {
            // The start task is created against the wrapped context, with this logger task and the
            // project class loader. It is then wrapped with the error handling configured on the
            // node, resolved through the external access manager's resolver.
            ErrorHandlingTaskWrapper errorHandledTask =
                new ErrorHandlingTaskWrapper(this, startTask.createTask(context, this, context.getProjectClassLoader()),
                    startTask.getErrorHandling(context.getExternalAccessManager().getNodeResolver()));

            try {
                // Event handling on the shared ExternalAccessManager is off for the whole run. It
                // is re-enabled in finally, so it comes back after success, after a logged
                // ScriptExecutionException and when a UserAbortedException passes through.
                ExternalAccessManager.getInstance().setEventHandlingEnabled(false);
                context.getTaskExecutionEngine().executeTask(errorHandledTask);
            } catch (ScriptExecutionException e) {
                // Script errors are logged once through this task instead of propagating.
                ScriptExceptionUtil.logOnce(e, this);
            } finally {
                ExternalAccessManager.getInstance().setEventHandlingEnabled(true);
            }
        }
    }

    /**
     * Only the running state acts; the OK, error and aborted callbacks leave the panels as they
     * are.
     */
    private class ExecutionStateCommunicator implements StateCommunicator {

        /**
         * Set on the first running notification and never reset in this class, so the panels are
         * disabled at most once.
         */
        private boolean running = false;

        public void stateIsOK() {
        }

        public void stateIsError() {
        }

        public void stateIsRunning() {
            disableDashboardPanels();
        }

        public void stateIsAborted() {
        }

        public boolean hasRunningState() {
            return running;
        }

        private void disableDashboardPanels() {
            if (!running) {
                executeForDashboardPanels(panel -> panel.setUsable(false));
            }
            running = true;
        }
    }

    /**
     * Context handed to the running task: dashboard and form handlers are headless and the task
     * engine is its own, while every other call goes to the delegate. The interface defaults isVM,
     * isExecutionDialog and getResourceModules are overridden too, so the delegate's own answers
     * are not replaced by those defaults.
     */
    private static class ExecutionContextWrapper implements IDEExecutionContext {

        private final IDEExecutionContext delegate;

        private final TaskExecutionEngine taskEngine;

        ExecutionContextWrapper(IDEExecutionContext delegate) {
            this.delegate = delegate;
            // The engine is built with the wrapper rather than the delegate, so whatever context
            // it works with is this one.
            this.taskEngine = new DefaultTaskExecutionEngine(this);
        }

        @Override
        public DashboardHandler getDashboardHandler() {
            // Always the headless handler, whatever the delegate would return; getFormPanelHandler
            // does the same.
            return DashboardHandler.HEAD_LESS;
        }

        @Override
        public FormPanelHandler getFormPanelHandler() {
            return FormPanelHandler.HEAD_LESS;
        }

        @Override
        public TaskExecutionEngine getTaskExecutionEngine() {
            return taskEngine;
        }

        @Override
        public IDEExternalAccessManager getExternalAccessManager() {
            return delegate.getExternalAccessManager();
        }

        @Override
        public DialogExecutionConfiguration getExecutionConfiguration() {
            return delegate.getExecutionConfiguration();
        }

        @Override
        public Connection openConnection(ProcessLogger processLogger,
                ConnectionNode connection)
                throws IOException, UserAbortedException, InvalidConnectionConfigException {
            return delegate.openConnection(processLogger, connection);
        }

        @Override
        public void closeConnection(ProcessLogger processLogger, ConnectionNode connection)
                throws ScriptExecutionException {
            delegate.closeConnection(processLogger, connection);
        }

        @Override
        public DataProvider getDataProvider() {
            return delegate.getDataProvider();
        }

        @Override
        public void shutdown() {
            delegate.shutdown();
        }

        @Override
        public void addShutdownHook(IDEProgram.ShutdownHook shutdownHook) {
            delegate.addShutdownHook(shutdownHook);
        }

        @Override
        public boolean isDebugEnabled() {
            return delegate.isDebugEnabled();
        }

        @Override
        public IDECommunicationHandler getCommunicationHandler() {
            return delegate.getCommunicationHandler();
        }

        @Nullable
        @Override
        public ExecutionEngine getExecutionEngine() {
            return delegate.getExecutionEngine();
        }

        @Override
        public ProcessLogger getProcessLogger() {
            return delegate.getProcessLogger();
        }

        @Override
        public TaskParameterContext getTaskParameterContext() {
            return delegate.getTaskParameterContext();
        }

        @Override
        public ClassLoader getProjectClassLoader() {
            return delegate.getProjectClassLoader();
        }

        @Override
        public boolean isVM() {
            return delegate.isVM();
        }

        @Override
        public boolean isExecutionDialog() {
            return delegate.isExecutionDialog();
        }

        @NotNull
        @Override
        public ObjectIterable<? extends ResourceModule> getResourceModules() {
            return delegate.getResourceModules();
        }
    }
}
