/*
 * Holds the services a program run works with: external access, communication, dialog execution
 * configuration, data provider, dashboard and form panel handlers and process logger. Alongside
 * them it keeps an optional execution engine, an optional shutdown hook and two flags, all exposed
 * through getters. The three public constructors delegate to the private one, each fixing
 * different defaults. shutdown releases the hook if present, then the data provider, then the
 * dashboard handler.
 */
package com.calnolio.common.ide.execution;

import com.calnolio.common.ide.execution.configuration.DialogExecutionConfiguration;
import com.calnolio.common.ide.external.IDECommunicationHandler;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.io.IDEProgram;
import com.calnolio.common.ide.nodes.mainclasses.DashboardHandler;
import com.calnolio.common.ide.nodes.mainclasses.FormPanelHandler;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import calnolio.api.dashboard.fidataaccess.DataProvider;
import calnolio.api.dashboard.fidataaccess.engines.ExecutionEngine;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RuntimeEnvironment {
    private final IDEExternalAccessManager externalAccessManager;
    private final IDECommunicationHandler communicationHandler;
    private final DialogExecutionConfiguration dialogExecutionConfiguration;
    private final DataProvider dataProvider;
    private final DashboardHandler dashboardHandler;
    /**
     * May be null; shutdown checks for that and then skips it.
     */
    private final IDEProgram.ShutdownHook shutdownHook;
    @NotNull
    private final FormPanelHandler formPanelHandler;
    /**
     * Set only through the second public constructor; the other two public constructors leave it
     * null.
     */
    private final ExecutionEngine executionEngine;
    private final ProcessLogger processLogger;
    /**
     * Only the third public constructor can make this true; the other two always pass false.
     */
    private final boolean vm;
    private final boolean executionDialog;

    public RuntimeEnvironment(@NotNull IDEExternalAccessManager externalAccessManager, @NotNull IDECommunicationHandler communicationHandler, @NotNull DialogExecutionConfiguration dialogExecutionConfiguration, @NotNull DataProvider dataProvider, @NotNull DashboardHandler dashboardHandler, @NotNull FormPanelHandler formPanelHandler, @NotNull ProcessLogger processLogger, boolean executionDialog) {
        // Passes null for both engine and hook and goes through the second constructor, so vm ends
        // up false as well.
        this(externalAccessManager, communicationHandler, dialogExecutionConfiguration, dataProvider, dashboardHandler, formPanelHandler, processLogger, null, null, executionDialog);
    }

    public RuntimeEnvironment(@NotNull IDEExternalAccessManager externalAccessManager, @NotNull IDECommunicationHandler communicationHandler, @NotNull DialogExecutionConfiguration dialogExecutionConfiguration, @NotNull DataProvider dataProvider, @NotNull DashboardHandler dashboardHandler, @NotNull FormPanelHandler formPanelHandler, @NotNull ProcessLogger processLogger, @Nullable ExecutionEngine executionEngine, @Nullable IDEProgram.ShutdownHook shutdownHook, boolean executionDialog) {
        // Fixes vm to false, so an environment with an execution engine is never marked as a VM.
        this(externalAccessManager, communicationHandler, dialogExecutionConfiguration, dataProvider, dashboardHandler, formPanelHandler, processLogger, executionEngine, shutdownHook, false, executionDialog);
    }

    public RuntimeEnvironment(@NotNull IDEExternalAccessManager externalAccessManager, @NotNull IDECommunicationHandler communicationHandler, @NotNull DialogExecutionConfiguration dialogExecutionConfiguration, @NotNull DataProvider dataProvider, @NotNull DashboardHandler dashboardHandler, @NotNull FormPanelHandler formPanelHandler, @NotNull ProcessLogger processLogger, @Nullable IDEProgram.ShutdownHook shutdownHook, boolean vm, boolean executionDialog) {
        // Passes null for the engine, so getExecutionEngine returns null for every environment
        // built this way.
        this(externalAccessManager, communicationHandler, dialogExecutionConfiguration, dataProvider, dashboardHandler, formPanelHandler, processLogger, null, shutdownHook, vm, executionDialog);
    }

    private RuntimeEnvironment(@NotNull IDEExternalAccessManager externalAccessManager, @NotNull IDECommunicationHandler communicationHandler, @NotNull DialogExecutionConfiguration dialogExecutionConfiguration, @NotNull DataProvider dataProvider, @NotNull DashboardHandler dashboardHandler, @NotNull FormPanelHandler formPanelHandler, @NotNull ProcessLogger processLogger, @Nullable ExecutionEngine executionEngine, @Nullable IDEProgram.ShutdownHook shutdownHook, boolean vm, boolean executionDialog) {
        this.externalAccessManager = externalAccessManager;
        this.communicationHandler = communicationHandler;
        this.dialogExecutionConfiguration = dialogExecutionConfiguration;
        this.dataProvider = dataProvider;
        this.dashboardHandler = dashboardHandler;
        this.formPanelHandler = formPanelHandler;
        this.executionEngine = executionEngine;
        this.processLogger = processLogger;
        this.shutdownHook = shutdownHook;
        this.vm = vm;
        this.executionDialog = executionDialog;
    }

    @NotNull
    public IDEExternalAccessManager getExternalAccessmanager() {
        return this.externalAccessManager;
    }

    @NotNull
    public IDECommunicationHandler getCommunicationHandler() {
        return this.communicationHandler;
    }

    @NotNull
    public DialogExecutionConfiguration getDialogExecutionConfiguration() {
        return this.dialogExecutionConfiguration;
    }

    @NotNull
    public DataProvider getDataProvider() {
        return this.dataProvider;
    }

    @NotNull
    public DashboardHandler getDashboardHandler() {
        return this.dashboardHandler;
    }

    @NotNull
    public FormPanelHandler getFormPanelHandler() {
        return this.formPanelHandler;
    }

    @Nullable
    public ExecutionEngine getExecutionEngine() {
        return this.executionEngine;
    }

    @NotNull
    public ProcessLogger getProcessLogger() {
        return this.processLogger;
    }

    /**
     * Returns the flag given as the last argument of each constructor, unchanged.
     */
    public boolean isExecutionDialog() {
        return this.executionDialog;
    }

    public void shutdown() {
        // The hook runs first, before the data provider and dashboard handler are shut down. An
        // exception thrown by any step skips the steps after it.
        if (this.shutdownHook != null) {
            this.shutdownHook.shutdown();
        }
        this.dataProvider.shutdown();
        this.dashboardHandler.shutdown();
    }

    /**
     * True only when the third public constructor was called with vm set to true.
     */
    public boolean isVM() {
        return this.vm;
    }
}
