package com.calnolio.common.ide.dashboard;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.nodes.ui.IDETableSupplierNode;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.nodes.variables.IDEVariableNode;
import com.calnolio.lisa.datawrapper.data.ScriptTable;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import ln.base_binding.notnull.NotNullProperty;
import ln.base_binding.notnull.SimpleNotNullProperty;
import ln.base_data.Data;
import ln.base_util.Util;

import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.data.TableValueSourceType;
import calnolio.api.dashboard.systemvariable.SystemTableType;
import calnolio.api.dashboard.systemvariable.SystemVariableInformation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Data provider for actions of the IDE itself (test queries, resolving placeholders, reading table structures): it
 * reads the values the fields, tables and variables of the open project have in the IDE. Values set through it are
 * kept by the provider only, so the project is never changed, and no value change tasks are run.
 */
public class IDEDashboardDataProvider extends AbstractIDEDashboardDataProvider {

    /**
     * A supplier, so each call reads the project anew.
     */
    private final Supplier<ProjectNode> rootNode;
    private final SystemVariableInformation systemVariables;
    private final Map<DashboardDataKey, NotNullProperty<Data>> fieldValues = new HashMap<>();
    private final Map<DashboardDataKey, ScriptTable> tableValues = new HashMap<>();
    private final Map<DashboardDataKey, Object> variableValues = new HashMap<>();

    /**
     * A provider with the values of the project's nodes, e.g. of a program read from its file (without a UI).
     */
    public IDEDashboardDataProvider(NodeResolver nodeResolver, SystemVariableInformation systemVariables,
                                    Supplier<ProjectNode> rootNode) {
        super(nodeResolver, systemVariables);
        this.rootNode = rootNode;
        this.systemVariables = systemVariables;
    }

    /**
     * Creates a provider with the current values of the project open in the given IDE.
     */
    public static IDEDashboardDataProvider createForIDEActions(IDEContext context) {
        IDEDashboardDataProvider provider = new IDEDashboardDataProvider(context.getExternalAccessManager().getNodeResolver(),
                context.getSystemVariableInformation(), () -> (ProjectNode) context.getIDEPanel().propRootNode().get());
        // Only the UI context is set; no execution context is set, so the project's own class
        // loader is used.
        provider.setUIContext(context);
        return provider;
    }

    @Override
    public ProjectNode getRootNode() {
        return rootNode.get();
    }

    @Override
    public Data getFieldNodeValue(@NotNull IDEFieldNode node, @NotNull DashboardDataKey key) {
        // The key must be that of a field node; for any other key getProperty returns null and
        // this call fails.
        return getProperty(key).get();
    }

    @Override
    public boolean setFieldNodeValue(@NotNull IDEFieldNode node, @NotNull DashboardDataKey key, Data value) {
        NotNullProperty<Data> property = getProperty(key);
        Data oldValue = property.get();
        // The value is stored even when it equals the old one; only the return value tells whether
        // it changed.
        property.set(value);
        return !Util.equals(oldValue, value);
    }

    @Override
    public ScriptTable getTableNodeValue(@NotNull IDETableSupplierNode node, @NotNull DashboardDataKey key) {
        // The first read is cached until reset, so later changes in the IDE are not seen.
        // computeIfAbsent stores no null result, so a missing table is looked up again on every
        // read.
        return tableValues.computeIfAbsent(key, k -> {
            // system tables come from the system variables of the IDE
            SystemTableType systemTableType = node.getTableValueSourceType() == TableValueSourceType.SYSTEM_VARIABLE
                                              ? node.getSystemTableType() : null;
            return systemTableType != null ? systemTableType.getSystemVariableValue(systemVariables)
                                           : node.getTableValue(k, getNodeResolver());
        });
    }

    @Override
    public void setTableNodeValue(@NotNull IDETableSupplierNode node, @NotNull DashboardDataKey key, ScriptTable table) {
        tableValues.put(key, table);
    }

    @Override
    public Object getVariableValue(DashboardDataKey key) {
        // containsKey rather than a null check, so a variable set to null here stays null instead
        // of falling back to the node's value.
        if (variableValues.containsKey(key)) {
            return variableValues.get(key);
        }
        IDEVariableNode variableNode = findNodeFor(key, IDEVariableNode.class);
        return variableNode == null ? null : variableNode.getValue();
    }

    @Override
    protected boolean doSetVariableValue(DashboardDataKey key, Object value) {
        Object oldValue = getVariableValue(key);
        variableValues.put(key, value);
        return !Util.equals(oldValue, value);
    }

    /**
     * The value of the field with the key, starting with the field's value in the IDE; null if there is no such
     * field.
     */
    @Override
    public NotNullProperty<Data> getProperty(DashboardDataKey key) {
        // Created lazily from the field's value in the IDE at first access. After that it holds
        // the values set here until reset.
        NotNullProperty<Data> property = fieldValues.get(key);
        if (property == null) {
            IDEFieldNode fieldNode = findNodeFor(key, IDEFieldNode.class);
            if (fieldNode != null) {
                property = new SimpleNotNullProperty<>(fieldNode.getValue());
                fieldValues.put(key, property);
            }
        }
        return property;
    }

    @Override
    public void reset() {
        // The handler flag is cleared first. Then every value set here is dropped, and the next
        // reads come from the project again.
        super.reset();
        fieldValues.clear();
        tableValues.clear();
        variableValues.clear();
    }

    @Override
    @Nullable
    protected ValueChangeHandler getValueChangeHandler() {
        // IDE actions run no value change tasks
        return null;
    }
}
