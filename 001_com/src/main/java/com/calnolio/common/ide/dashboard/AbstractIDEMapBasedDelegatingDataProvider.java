/*
 * Wraps another dashboard data provider and answers reads from local caches that are filled lazily
 * from it, while writes only update those caches and are not passed to the delegate. Variable
 * values are taken from the delegate on first read, with list structs converted to execution
 * values. Tables are cached on first read, and field-node values live in notifying properties kept
 * in a map supplied by the subclass. The root node, collections and configurable system variables
 * come straight from the delegate, and reset clears the local state before resetting the delegate
 * as well.
 */
package com.calnolio.common.ide.dashboard;

import com.calnolio.common.ide.nodes.datastructure.ListBasedStruct;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.nodes.ui.IDETableSupplierNode;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.lisa.datawrapper.data.ScriptTable;
import com.calnolio.lisa.ui.UIContext;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import ln.base_binding.notnull.SimpleNotNullProperty;
import ln.base_data.Data;
import ln.base_log.Logger;
import ln.base_util.Util;

import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.systemvariable.ConfigurableSystemVariables;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Template for data provider implementations that delegate various calls to another "master" data provider
 * and cache variable values and tables locally.
 */
public abstract class AbstractIDEMapBasedDelegatingDataProvider extends AbstractIDEDashboardDataProvider {

    /**
     * Source for every cache miss; the constructor rejects a delegate without a root node.
     */
    private final AbstractIDEDashboardDataProvider delegate;
    /**
     * A key mapped to null still counts as cached, because lookups test containsKey.
     */
    private final Map<DashboardDataKey, ScriptTable> tableCache = new HashMap<>();
    /**
     * Cleared by reset() together with tableCache and the delegate.
     */
    private final Map<DashboardDataKey, Object> valueCache = new HashMap<>();
    /**
     * Stays null until initDataProvider has run.
     */
    private ValueChangeHandler valueChangeHandler;

    /** Creates a data provider that shares resources with a "master" data provider.
     * @param delegate the delegate base data provider
     */
    public AbstractIDEMapBasedDelegatingDataProvider(AbstractIDEDashboardDataProvider delegate) {
        // The node resolver and system-variable information of the delegate are shared instead of
        // built anew.
        super(delegate.getNodeResolver(), delegate.getSystemVariableInformation());
        this.delegate = delegate;
        // Checked after the super call; because getRootNode forwards to the delegate, an instance
        // without a root node can never be created.
        if (delegate.getRootNode() == null) {
            throw new IllegalStateException("Delegate data provider has no root node!");
        }
    }

    @Override
    public Object getVariableValue(DashboardDataKey key) {
        Function<DashboardDataKey, Object> getRawValue = k -> delegate.getVariableValue(k);
        // A ListBasedStruct is turned into its execution value with the project class loader and a
        // fresh map; if that throws, the error is logged as fatal and null is returned.
        Function<DashboardDataKey, Object> getCopyOfValue = k -> {
            Object rawValue = getRawValue.apply(k);
            if (rawValue instanceof ListBasedStruct) {
                try {
                    return ((ListBasedStruct) rawValue).toExecutionValue(getProjectClassLoader(), new HashMap<>());
                } catch (Exception e) {
                    Logger.fatal(e);
                    return null;
                }
            }
            return rawValue;
        };
        // HashMap.computeIfAbsent stores nothing for a null result, so a null or failed value is
        // fetched from the delegate again on the next call.
        return valueCache.computeIfAbsent(key, getCopyOfValue);
    }

    @Override
    public final Data getFieldNodeValue(@NotNull IDEFieldNode node, @NotNull DashboardDataKey key) {
        // The node argument is ignored; the value comes from the property for the key, which is
        // created on first access.
        return getProperty(key).get();
    }

    @Override
    public final boolean setFieldNodeValue(@NotNull IDEFieldNode node, @NotNull DashboardDataKey key, Data value) {
        // Reading first may create the property from the delegate's current value.
        Data oldValue = getFieldNodeValue(node, key);
        try {
            // No change event is fired. The method returns true only when the old value is not
            // equal to the new one, so setting 3 over 3 returns false.
            getProperty(key).setWithoutFiring(value);
            return !oldValue.equals(value);
        } catch (IllegalStateException e) {
            throw passThroughException(e);
        }
    }

    @Override
    public final ScriptTable getTableNodeValue(@NotNull IDETableSupplierNode node, @NotNull DashboardDataKey key) {
        try {
            // A cached null table is returned as is rather than fetched again.
            if (tableCache.containsKey(key)) {
                return tableCache.get(key);
            }
        } catch (IllegalStateException e) {
            throw passThroughException(e);
        }
        // On a miss the delegate's table is stored, so later calls get the same instance until
        // reset or setTableNodeValue replaces it.
        ScriptTable table = delegate.getTableNodeValue(node, key);
        tableCache.put(key, table);
        return table;
    }

    @Override
    public final void setTableNodeValue(@NotNull IDETableSupplierNode node, @NotNull DashboardDataKey key, ScriptTable table) {
        // Only the local cache changes; the delegate keeps its own table.
        tableCache.put(key, table);
    }

    @Override
    protected Object doGetCollection(DashboardDataKey key) {
        return delegate.getCollection(key);
    }

    @Override
    public ConfigurableSystemVariables getConfigurableSystemVariables() {
        return delegate.getConfigurableSystemVariables();
    }

    @Override
    public ProjectNode getRootNode() {
        return delegate.getRootNode();
    }

    @Override
    public NotifyingNotNullProperty getProperty(DashboardDataKey key) {
        // A property is created once per key, initialised with the delegate's value, and kept in
        // the subclass map.
        return getObjectProperties().computeIfAbsent(key, k -> new NotifyingNotNullProperty(delegate.getValue(k), k));
    }

    @Override
    public void initDataProvider(@Nullable UIContext context, @NotNull IDEExecutionContext executionContext) {
        super.initDataProvider(context, executionContext);
        // Runs after the super call and binds the handler to this provider.
        this.valueChangeHandler = new DefaultValueChangeHandler(context, executionContext, this);
    }

    @Override
    public void reset() {
        // Local caches are cleared before the delegate is reset, so the next reads fetch from the
        // freshly reset delegate.
        super.reset();
        tableCache.clear();
        valueCache.clear();
        delegate.reset();
    }

    @Override
    protected ValueChangeHandler getValueChangeHandler() {
        return valueChangeHandler;
    }

    /**
     * Returns the properties stored in the data provider implementation.
     * @return the properties stored in the data provider implementation
     */
    protected abstract Map<DashboardDataKey, NotifyingNotNullProperty> getObjectProperties();

    // returns the given exception unchanged so that callers can rethrow it
    private static IllegalStateException passThroughException(IllegalStateException e) {
        return e;
    }

    /**
     * Variant of SimpleNotNullProperty that allows to suppress change event firing.
     *
     */
    protected class NotifyingNotNullProperty extends SimpleNotNullProperty<Data> {

        private final DashboardDataKey key;
        /**
         * True only while setWithoutFiring runs; the finally block restores it even if set throws.
         */
        private boolean suppressFiring = false;

        public NotifyingNotNullProperty(Data init, DashboardDataKey key) {
            super(init);
            this.key = key;
        }

        public void setWithoutFiring(Data v) {
            try {
                suppressFiring = true;
                set(v);
            } finally {
                suppressFiring = false;
            }
        }

        @Override
        protected void doSetValue(Data v) {
            // An event is fired only when firing is not suppressed and Util.equals finds old and
            // new values different; the new value is supplied lazily through getValue.
            Data oldValue = get();
            super.doSetValue(v);
            if (!suppressFiring && !Util.equals(oldValue, v)) {
                AbstractIDEMapBasedDelegatingDataProvider.this.fireDataKeyChanged(key, oldValue,
                        () -> AbstractIDEMapBasedDelegatingDataProvider.this.getValue(key));
            }
        }
    }

    protected boolean doSetVariableValue(DashboardDataKey key, Object value) {
        // Reading the old value may first fetch it from the delegate and cache it. The method then
        // overwrites the cache and reports whether the value changed, for example old 5 and new 7
        // gives true.
        Object oldValue = getVariableValue(key);
        try {
            valueCache.put(key, value);
            return !Util.equals(oldValue, value);
        } catch (IllegalStateException e) {
            throw passThroughException(e);
        }
    }
}
