/*
 * Runtime context for running IDE programs: it forwards most queries to the RuntimeEnvironment,
 * and it owns a pool of shared connections, a list of shutdown hooks, the project class loader and
 * a task execution engine. Connections are keyed by the connection's converted configuration value
 * and are reference counted, so callers opening the same configuration share one open Connection.
 * The constructor turns the global data-decoding caches on and shutdown turns them off, so
 * shutdown has to be called once the program ends.
 */
package com.calnolio.common.ide.io;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.common.ide.dashboard.AbstractIDEDashboardDataProvider;
import com.calnolio.common.ide.execution.RuntimeEnvironment;
import com.calnolio.common.ide.execution.configuration.DialogExecutionConfiguration;
import com.calnolio.common.ide.external.IDECommunicationHandler;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.connections.ConnectionNode;
import com.calnolio.common.ide.nodes.connections.InvalidConnectionConfigException;
import com.calnolio.common.ide.nodes.mainclasses.DashboardHandler;
import com.calnolio.common.ide.nodes.mainclasses.FormPanelHandler;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.mainclasses.IDERunnable;
import com.calnolio.common.ide.nodes.mainclasses.IMDBModuleNodesHolderMainClass;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.nodes.tasks.DefaultTaskExecutionEngine;
import com.calnolio.common.ide.nodes.tasks.TaskExecutionEngine;
import com.calnolio.common.ide.nodes.tasks.parameter.TaskParameterContext;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_connection.Connection;
import ln.base_data.AbstractDataType;
import ln.base_data.Data;
import ln.base_util.classloader.CustomerProgramFileClassLoader;
import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.fidataaccess.DataProvider;
import calnolio.api.dashboard.fidataaccess.engines.ExecutionEngine;
import calnolio.api.rest.contract.ResourceModule;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DefaultIDEExecutionContext implements IDEExecutionContext {
    /**
     * Keyed by the converted configuration Data, so lookups rely on its equals and hashCode. Two
     * nodes with equal configuration share one entry.
     */
    private final Map<Data, SharedConnection> connections = new HashMap<>();
    private final List<IDEProgram.ShutdownHook> shutdownHooks = new ArrayList<>();
    private final RuntimeEnvironment runtimeEnvironment;
    private final ObjectIterable<? extends ResourceModule> resourceModules;
    private final ClassLoader projectClassLoader;
    private final TaskExecutionEngine taskExecutionEngine;
    private TaskParameterContext taskParameterContext;

    public DefaultIDEExecutionContext(@NotNull RuntimeEnvironment runtimeEnvironment, IDERunnable mainClassContainer, @NotNull ProjectNode projectNode) {
        this.runtimeEnvironment = runtimeEnvironment;
        this.taskParameterContext = new TaskParameterContext(runtimeEnvironment.getExternalAccessmanager().getNodeResolver());
        // Resource modules come only from a main class holding IMDB module nodes. Any other
        // container, including null, gets an empty iterable.
        if (mainClassContainer instanceof IMDBModuleNodesHolderMainClass) {
            resourceModules = ((IMDBModuleNodesHolderMainClass) mainClassContainer).getResourceModules();
        } else {
            resourceModules = ObjectIterable.of();
        }
        // This is a static switch, so it affects every user of AbstractDataType until shutdown
        // turns it off.
        AbstractDataType.setDataDecodingCachesEnabled(true);

        CustomerProgramFileClassLoader.wrappedClientBlocker();
        this.projectClassLoader = projectNode.getJavaEnvironment().getProjectClassLoader();

        // All fields are assigned above this point, so the engine is handed a context whose fields
        // are already set.
        this.taskExecutionEngine = new DefaultTaskExecutionEngine(this);

        final DataProvider dataProvider = runtimeEnvironment.getDataProvider();
        // Only the IDE dashboard provider is given the UI context and this execution context.
        // Other providers are used as they are.
        if (dataProvider instanceof AbstractIDEDashboardDataProvider) {
            final UIContext uiContext = runtimeEnvironment.getDashboardHandler().getUIContext();
            ((AbstractIDEDashboardDataProvider) dataProvider).initDataProvider(uiContext, this);
        }
    }

    @Override
    public IDEExternalAccessManager getExternalAccessManager() {
        return runtimeEnvironment.getExternalAccessmanager();
    }

    @Override
    @NotNull
    public ObjectIterable<? extends ResourceModule> getResourceModules() {
        return resourceModules;
    }

    @Override
    public Connection openConnection(ProcessLogger processLogger, ConnectionNode connectionNode) throws IOException, InvalidConnectionConfigException {
        final Data data = getConnectionData(connectionNode);

        // Example: the first open for a configuration creates and opens a connection with refCount
        // 1, and a second open with an equal configuration returns the same object with refCount
        // 2.
        SharedConnection connection = connections.get(data);
        // A cached connection that is no longer opened is dropped and replaced by a new one, so
        // the pool never hands out a closed connection.
        if (connection != null && !connection.connection.isOpened()) {
            connections.remove(data);
            connection = null;
        }

        if (connection == null) {
            // Constructing SharedConnection opens the connection, and if opening throws, nothing
            // is put in the map.
            connection = new SharedConnection(connectionNode.createConnection(runtimeEnvironment.getExternalAccessmanager(), runtimeEnvironment.getDataProvider(), getConnectionData(connectionNode)));
            connections.put(data, connection);
        }

        return connection.acquire();
    }

    @Override
    public void closeConnection(ProcessLogger processLogger, ConnectionNode connectionNode) throws ScriptExecutionException {
        final Data data = getConnectionData(connectionNode);
        // Closing a configuration that was never opened, or was already removed, does nothing.
        final SharedConnection connection = connections.get(data);
            if (connection != null) {
                // The entry is removed only when the last user has released it and the connection
                // was closed. Keep-idle connections stay mapped and open.
                if (connection.release()) {
                    connections.remove(data);
                }
            }
    }

    @Override
    public DataProvider getDataProvider() {
        return runtimeEnvironment.getDataProvider();
    }

    @Override
    public IDECommunicationHandler getCommunicationHandler() {
        return runtimeEnvironment.getCommunicationHandler();
    }

    @Override
    public DialogExecutionConfiguration getExecutionConfiguration() {
        return runtimeEnvironment.getDialogExecutionConfiguration();
    }

    @Override
    @Nullable
    public ExecutionEngine getExecutionEngine() {
        return runtimeEnvironment.getExecutionEngine();
    }

    @Override
    public boolean isDebugEnabled() {
        // Debug is always reported as enabled for this context.
        return true;
    }

    @Override
    public void addShutdownHook(IDEProgram.ShutdownHook shutdownHook) {
        shutdownHooks.add(shutdownHook);
    }

    /**
     * Order matters: caches off, idle connections released, remaining connections closed, hooks run,
     * and the runtime environment shut down last.
     */
    @Override
    public void shutdown() {
        AbstractDataType.setDataDecodingCachesEnabled(false);
        releaseIdleConnections();
        // Whatever is still mapped after the release pass is closed regardless of its count,
        // including keep-idle connections and ones still held by callers.
        connections.values().forEach(SharedConnection::forceClose);
        connections.clear();
        shutdownHooks.forEach(IDEProgram.ShutdownHook::shutdown);
        runtimeEnvironment.shutdown();
    }

    @Override
    public DashboardHandler getDashboardHandler() {
        return runtimeEnvironment.getDashboardHandler();
    }

    @Override
    public FormPanelHandler getFormPanelHandler() {
        return runtimeEnvironment.getFormPanelHandler();
    }

    @Override
    public ProcessLogger getProcessLogger() {
        return runtimeEnvironment.getProcessLogger();
    }

    @Override
    public TaskParameterContext getTaskParameterContext() {
        return taskParameterContext;
    }

    @Override
    public boolean isVM() {
        return runtimeEnvironment.isVM();
    }

    @Override
    public boolean isExecutionDialog() {
        return runtimeEnvironment.isExecutionDialog();
    }

    @Override
    public ClassLoader getProjectClassLoader() {
        return projectClassLoader;
    }

    @Override
    public TaskExecutionEngine getTaskExecutionEngine() {
        return taskExecutionEngine;
    }

    /**
     * Runs one release on every pooled connection, then drops the entries whose count reached
     * zero. Example: a connection at refCount 1 is closed and removed, one at 2 drops to 1 and
     * stays, and keep-idle ones keep their count and stay.
     */
    void releaseIdleConnections() {
        connections.values().forEach(SharedConnection::release);
        connections.values().removeIf(sharedConnection -> sharedConnection.refCount == 0);
    }

    /**
     * Wraps one Connection with a count of current users. The count goes up on acquire and down on
     * release, and the connection is closed when the count reaches zero.
     */
    private static class SharedConnection {
        private final Connection connection;
        private int refCount;

        private SharedConnection(Connection connection) throws IOException, InvalidConnectionConfigException {
            this.connection = connection;
            // Opens eagerly, so every SharedConnection starts out open.
            connection.open();
        }

        private Connection acquire() {
            assert connection.isOpened();
            refCount++;
            return connection;
        }

        private boolean release() {
            assert refCount >= 0;
            // Connections configured to stay open when idle are never counted down or closed here.
            // Only forceClose closes them.
            if (connection.isKeepIdleConnectionOpen()) {
                return false;
            }

            // Decrements before comparing, so the user holding the last reference closes the
            // connection, and true tells the caller to drop it from the pool.
            if (--refCount == 0) {
                connection.close();
                return true;
            }

            return false;
        }

        private void forceClose() {
            connection.close();
            // Leaves the wrapper with a count of zero users after the close.
            refCount = 0;
        }
    }

    private Data getConnectionData(ConnectionNode connectionNode) {
        // Reads the value stored under the node's configuration key from the data provider and
        // converts it to the node's required data type. The result serves as the pool key.
        return connectionNode.getNecessaryDataType().convert(runtimeEnvironment.getDataProvider().getValue(connectionNode.getConfigurationDataKey()));
    }

    /**
     * Returns its argument unchanged.
     */
    private static ScriptExecutionException wrapException(ScriptExecutionException ex) {
        return ex;
    }
}
