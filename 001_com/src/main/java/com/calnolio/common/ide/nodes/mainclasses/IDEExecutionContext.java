package com.calnolio.common.ide.nodes.mainclasses;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.common.ide.execution.configuration.DialogExecutionConfiguration;
import com.calnolio.common.ide.external.IDECommunicationHandler;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.io.IDEProgram;
import com.calnolio.common.ide.nodes.connections.ConnectionNode;
import com.calnolio.common.ide.nodes.connections.InvalidConnectionConfigException;
import com.calnolio.common.ide.nodes.tasks.TaskExecutionEngine;
import com.calnolio.common.ide.nodes.tasks.parameter.TaskParameterContext;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.IOException;

import ln.base_connection.Connection;
import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.fidataaccess.DataProvider;
import calnolio.api.dashboard.fidataaccess.engines.ExecutionEngine;
import calnolio.api.rest.contract.ResourceModule;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This context defines the execution environment used by tasks. Additionally the context provides access to the
 * current external access manager to get external data.
 * 
 * 
 */
public interface IDEExecutionContext
{
    /**
     * @return The current external access manager to access external data.
     */
    IDEExternalAccessManager getExternalAccessManager();

    /**
     * @return Handler to execute form panels.
     */
    FormPanelHandler getFormPanelHandler();

    /**
     * @return Handler to execute dashboards.
     */
    DashboardHandler getDashboardHandler();

    /**
     * @return Handler to execute/chain tasks.
     */
    TaskExecutionEngine getTaskExecutionEngine();

    /**
     * @return The execution configuration for this executable.
     */
    DialogExecutionConfiguration getExecutionConfiguration();

    /**
     * @return The API to interact with and inspect current executed projects from the IDE.
     */
    IDECommunicationHandler getCommunicationHandler();

    /**
     * Opens a connection to a project connection node.
     *
     * @param processLogger The process logger to (use log to) show errors.
     * @param connection    The project connection to open the connection to.
     * @return The new opened connection.
     * @throws IOException                     If the connection/driver could not be located.
     * @throws UserAbortedException            When an interrupt occurs while opening the connection.
     * @throws InvalidConnectionConfigException if the connection or driver is not configured properly.
     */
    Connection openConnection(ProcessLogger processLogger, ConnectionNode connection) throws IOException, UserAbortedException, InvalidConnectionConfigException;

    /**
     * Closes a connection to a given project connection node.
     *
     * @param processLogger The process logger to (use log to) show errors.
     * @param connection    The project connection of that the connection must be closed.
     * @throws ScriptExecutionException if something went wrong while closing the connection.
     */
    void closeConnection(ProcessLogger processLogger, ConnectionNode connection) throws ScriptExecutionException;

    /**
     * @return The execution engine, may be null.
     */
    @Nullable
    ExecutionEngine getExecutionEngine();

    /**
     * Source of data for the running program.
     */
    DataProvider getDataProvider();

    /**
     * Ends the execution environment; the execution dialog calls this before Application.shutdown.
     */
    void shutdown();

    /**
     * Registers a hook that takes part in shutdown.
     */
    void addShutdownHook(IDEProgram.ShutdownHook shutdownHook);

    /**
     * Whether the run was started with debugging enabled.
     */
    boolean isDebugEnabled();

    ProcessLogger getProcessLogger();

    /**
     * @return The context for task parameters to access them at runtime.
     */
    TaskParameterContext getTaskParameterContext();

    /**
     * Class loader for project code; tasks are created with it.
     */
    ClassLoader getProjectClassLoader();

    /**
     * False unless an implementation overrides it; the execution wrapper forwards it to its
     * delegate.
     */
    default boolean isVM() {
        return false;
    }

    /**
     * False unless an implementation overrides it; the execution wrapper forwards it to its
     * delegate.
     */
    default boolean isExecutionDialog() {
        return false;
    }

    /**
     * @return The resource modules for this project.
     */
    @NotNull
    default ObjectIterable<? extends ResourceModule> getResourceModules() {
        // Empty by default, never null.
        return ObjectIterable.of();
    }
}
