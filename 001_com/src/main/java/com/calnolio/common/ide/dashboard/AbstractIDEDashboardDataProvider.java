package com.calnolio.common.ide.dashboard;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.nodes.ui.IDETableSupplierNode;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.nodes.variables.IDEVariableNode;
import com.calnolio.lisa.datawrapper.data.ScriptTable;
import com.calnolio.lisa.ui.UIContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import ln.base_binding.notnull.NotNullProperty;
import ln.base_data.Data;
import ln.base_data.modeling.table.ListBasedTable;
import ln.base_data.modeling.table.Row;
import ln.base_data.other.UUID;
import ln.base_data.other.Unknown;

import calnolio.api.dashboard.DashboardPanel;
import calnolio.api.dashboard.context.DashboardContext;
import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.data.SingleDimensionDashboardDataKey;
import calnolio.api.dashboard.systemvariable.ConfigurableSystemVariables;
import calnolio.api.dashboard.systemvariable.SystemVariableInformation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the data providers that serve the values of an IDE project to dashboards, tasks and placeholders: fields,
 * tables and variables are looked up by their node's key and read and written through the node-specific methods the
 * subclasses implement. Changes are announced to the listeners of the key and start the value change tasks.
 */
public abstract class AbstractIDEDashboardDataProvider implements ConfigurableDataProvider {

    private final NodeResolver nodeResolver;
    private final SystemVariableInformation systemVariableInformation;
    /**
     * Listeners per key. A listener added twice is kept twice and notified twice, and each remove
     * call takes away one occurrence.
     */
    private final Map<DashboardDataKey, List<DataProviderListener>> listeners = new HashMap<>();
    /**
     * Notified together with the listeners above, but kept apart so that each list can be added to
     * and removed from on its own.
     */
    private final Map<DashboardDataKey, List<DataProviderListener>> persistentListeners = new HashMap<>();

    @Nullable
    private UIContext uiContext;
    @Nullable
    private IDEExecutionContext executionContext;
    @Nullable
    private DashboardPanel dashboardPanel;
    /**
     * Set only by disableValueChangeHandler when nothing is collected; enableValueChangeHandler
     * and reset clear it.
     */
    private boolean valueChangeHandlerDisabled;

    protected AbstractIDEDashboardDataProvider(NodeResolver nodeResolver, SystemVariableInformation systemVariableInformation) {
        this.nodeResolver = nodeResolver;
        this.systemVariableInformation = systemVariableInformation;
    }

    /*
     * to be supplied by the subclasses
     */

    /**
     * @return the project whose values are provided
     */
    public abstract ProjectNode getRootNode();

    public abstract Data getFieldNodeValue(@NotNull IDEFieldNode node, @NotNull DashboardDataKey key);

    /**
     * @return whether the value changed
     */
    public abstract boolean setFieldNodeValue(@NotNull IDEFieldNode node, @NotNull DashboardDataKey key, Data value);

    public abstract ScriptTable getTableNodeValue(@NotNull IDETableSupplierNode node, @NotNull DashboardDataKey key);

    public abstract void setTableNodeValue(@NotNull IDETableSupplierNode node, @NotNull DashboardDataKey key, ScriptTable table);

    /**
     * Sets the value of a variable.
     *
     * @return whether the value changed
     */
    protected abstract boolean doSetVariableValue(DashboardDataKey key, Object value);

    /**
     * @return the handler of the value change tasks; null while there is none
     */
    @Nullable
    protected abstract ValueChangeHandler getValueChangeHandler();

    /**
     * The value of a field as a property that follows the provider.
     */
    @Override
    public abstract NotNullProperty<Data> getProperty(DashboardDataKey key);

    /*
     * set up
     */

    /**
     * Prepares the provider for a run in the given execution context, with the given UI context for its dialogs.
     */
    public void initDataProvider(@Nullable UIContext context, @NotNull IDEExecutionContext executionContext) {
        this.uiContext = context;
        this.executionContext = executionContext;
    }

    protected void setUIContext(@Nullable UIContext uiContext) {
        this.uiContext = uiContext;
    }

    @Nullable
    public UIContext getUIContext() {
        return uiContext;
    }

    /**
     * Tells the provider the panel showing the dashboard of the run, whose context dashboard tasks work in.
     */
    public void setDashboardPanel(@Nullable DashboardPanel dashboardPanel) {
        this.dashboardPanel = dashboardPanel;
    }

    /**
     * @return the context of the dashboard shown for this provider; null when no dashboard is shown
     */
    @Nullable
    public DashboardContext getDashboardContext() {
        return dashboardPanel == null ? null : dashboardPanel.getDashboardContext();
    }

    public NodeResolver getNodeResolver() {
        return nodeResolver;
    }

    @Override
    public SystemVariableInformation getSystemVariableInformation() {
        return systemVariableInformation;
    }

    @Override
    public ConfigurableSystemVariables getConfigurableSystemVariables() {
        return systemVariableInformation.getConfigurableSystemVariables();
    }

    @Override
    public void useConfigurableSystemVariables(ConfigurableSystemVariables configurableSystemVariables) {
        systemVariableInformation.useConfigurableSystemVariables(configurableSystemVariables);
    }

    /**
     * @return the class loader of the project's compiled classes: the run's, or the project's own outside a run
     */
    protected ClassLoader getProjectClassLoader() {
        // The execution context is set only by initDataProvider; until then the project's own
        // class loader is used.
        return executionContext != null ? executionContext.getProjectClassLoader()
                                        : getRootNode().getJavaEnvironment().getProjectClassLoader();
    }

    /**
     * Brings the provider back to its initial state: value change tasks run again.
     */
    public void reset() {
        enableValueChangeHandler();
    }

    /**
     * @return the node with the key if it is of the given class, else null
     */
    @Nullable
    public <T> T findNodeFor(DashboardDataKey key, Class<T> nodeClass) {
        ProjectNode rootNode = getRootNode();
        // With no project or no key there is nothing to resolve, so null is returned instead of
        // asking the resolver.
        if (rootNode == null || key == null) {
            return null;
        }
        Object node = nodeResolver.findNode(rootNode, key);
        // isInstance is false for null, so an unresolved key and a node of another class both give
        // null.
        return nodeClass.isInstance(node) ? nodeClass.cast(node) : null;
    }

    /*
     * DataProvider
     */

    @Override
    public Data getValue(DashboardDataKey key) {
        IDEFieldNode fieldNode = findNodeFor(key, IDEFieldNode.class);
        if (fieldNode != null) {
            return getFieldNodeValue(fieldNode, key);
        }
        // A key without a field node is read as a variable. Values that are not Data, null among
        // them, become Unknown.NIL.
        Object value = getVariableValue(key);
        return value instanceof Data ? (Data) value : Unknown.NIL;
    }

    @Override
    public void setValue(DashboardDataKey key, Data value) {
        IDEFieldNode fieldNode = findNodeFor(key, IDEFieldNode.class);
        if (fieldNode != null) {
            // Read before the set, because afterwards only the new value is left.
            Data oldValue = getFieldNodeValue(fieldNode, key);
            if (setFieldNodeValue(fieldNode, key, value)) {
                // Listeners are notified only when the subclass reports a change; the new value is
                // read lazily and only if someone listens.
                fireDataKeyChanged(key, oldValue, () -> getValue(key));
            }
        } else {
            setVariableValue(key, value);
        }
    }

    @Override
    public void setVariableValue(DashboardDataKey key, Object value) {
        // Read before doSetVariableValue, which replaces the value.
        Object oldValue = getVariableValue(key);
        if (doSetVariableValue(key, value)) {
            fireDataKeyChanged(key, oldValue, () -> getVariableValue(key));
        }
    }

    @Override
    public ListBasedTable<? extends Row> getTable(DashboardDataKey key) {
        return doGetTable(key);
    }

    @Override
    public void setTable(DashboardDataKey key, ListBasedTable table) {
        // Unlike setValue, a table set always fires, because doSetTable does not report whether
        // anything changed. It also fires when no table node has the key.
        ScriptTable oldTable = doGetTable(key);
        // Only ScriptTable instances can be set; any other ListBasedTable makes this cast throw a
        // ClassCastException.
        doSetTable(key, (ScriptTable) table);
        fireDataKeyChanged(key, oldTable, () -> doGetTable(key));
    }

    /**
     * @return the table of the table node with the key, null if there is none
     */
    protected ScriptTable doGetTable(DashboardDataKey key) {
        IDETableSupplierNode tableNode = findNodeFor(key, IDETableSupplierNode.class);
        return tableNode == null ? null : getTableNodeValue(tableNode, key);
    }

    protected void doSetTable(DashboardDataKey key, ScriptTable table) {
        IDETableSupplierNode tableNode = findNodeFor(key, IDETableSupplierNode.class);
        // A key without a table node is ignored silently.
        if (tableNode != null) {
            setTableNodeValue(tableNode, key, table);
        }
    }

    @Override
    public Object getCollection(DashboardDataKey key) {
        return doGetCollection(key);
    }

    /**
     * @return the collection under the key: the value of the variable with the key
     */
    protected Object doGetCollection(DashboardDataKey key) {
        return getVariableValue(key);
    }

    @Override
    public DashboardDataKey createDashboardDataKey(UUID nodeUUID) {
        // Takes the module UUID from the project's own key, so the new key resolves within this
        // project.
        return new SingleDimensionDashboardDataKey(getRootNode().createDashboardDataKey().getModuleUUID(), nodeUUID);
    }

    @Override
    public UUID getLNVariableUUIDfor(String variableName) {
        // Walks the whole project tree in iterator order. The first field or variable with the
        // name wins, and null is returned when none has it.
        Iterator<IDENode> nodes = IDENode.getTreeIterator(getRootNode());
        while (nodes.hasNext()) {
            IDENode node = nodes.next();
            if ((node instanceof IDEFieldNode || node instanceof IDEVariableNode)
                    && node.getNodeName().stringValue().equals(variableName)) {
                return node.createDashboardDataKey().getNodeUUID();
            }
        }
        return null;
    }

    /*
     * listeners
     */

    @Override
    public void addDataProviderListener(DashboardDataKey key, DataProviderListener listener) {
        // One list per key is created on first use. Empty lists stay in the map after their last
        // listener is removed.
        listeners.computeIfAbsent(key, k -> new ArrayList<>()).add(listener);
    }

    @Override
    public void removeDataProviderListener(DashboardDataKey key, DataProviderListener listener) {
        List<DataProviderListener> keyListeners = listeners.get(key);
        if (keyListeners != null) {
            keyListeners.remove(listener);
        }
    }

    @Override
    public void addPersistentDataProviderListener(DashboardDataKey key, DataProviderListener listener) {
        persistentListeners.computeIfAbsent(key, k -> new ArrayList<>()).add(listener);
    }

    @Override
    public void removePersistentDataProviderListener(DashboardDataKey key, DataProviderListener listener) {
        List<DataProviderListener> keyListeners = persistentListeners.get(key);
        if (keyListeners != null) {
            keyListeners.remove(listener);
        }
    }

    @Override
    public void fireModelChanged(UUID elementID, Object oldValue) {
        // The key is built from the element ID in this project, and the new value is read as a
        // variable.
        DashboardDataKey key = createDashboardDataKey(elementID);
        fireDataKeyChanged(key, oldValue, () -> getVariableValue(key));
    }

    /**
     * Tells the listeners of the key about its new value and starts the value change tasks of the key.
     *
     * @param newValue gives the new value; asked only when someone listens
     */
    protected void fireDataKeyChanged(DashboardDataKey key, Object oldValue, Supplier<Object> newValue) {
        // Copies the listeners, so a listener that adds or removes listeners while being notified
        // does not disturb the loop.
        List<DataProviderListener> toNotify = new ArrayList<>(listeners.getOrDefault(key, List.of()));
        toNotify.addAll(persistentListeners.getOrDefault(key, List.of()));
        if (!toNotify.isEmpty()) {
            Object value = newValue.get();
            for (DataProviderListener listener : toNotify) {
                listener.valuesChanged(this, value);
            }
        }
        // Value change tasks start whether or not anyone listens. They are skipped only while the
        // flag is set, or when there is no handler.
        ValueChangeHandler handler = getValueChangeHandler();
        if (handler != null && !valueChangeHandlerDisabled) {
            handler.executeValueChangeTasks(key);
        }
    }

    /**
     * While disabled, value changes start no tasks; with {@code collect} they are remembered and run when enabled
     * again.
     */
    @Override
    public void disableValueChangeHandler(boolean collect) {
        // With collect, the handler is paused and the flag stays clear. Without collect, or
        // without a handler, changes start no tasks and are not remembered.
        ValueChangeHandler handler = getValueChangeHandler();
        if (collect && handler != null) {
            handler.pauseExecution();
        } else {
            valueChangeHandlerDisabled = true;
        }
    }

    @Override
    public void enableValueChangeHandler() {
        // Clears the flag and resumes the handler, which undoes either way of disabling.
        valueChangeHandlerDisabled = false;
        ValueChangeHandler handler = getValueChangeHandler();
        if (handler != null) {
            handler.resumeExecution();
        }
    }

    @Override
    public void shutdown() {
        // Only the listeners and the panel are dropped; the UI and execution contexts stay.
        listeners.clear();
        persistentListeners.clear();
        dashboardPanel = null;
    }
}
