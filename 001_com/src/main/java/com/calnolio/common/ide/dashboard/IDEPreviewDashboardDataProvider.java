/*
 * Backs the dashboard preview with values read from and written to the nodes of the project open
 * in the IDE. Dashboard keys are resolved to field, variable or table nodes through the inherited
 * findNodeFor. Field values are mirrored in one cached FieldValueProperty per key, which listens
 * to the node's field property and, when set from the dashboard, writes back by running a
 * PropertyChangeAction through the context's action handler. Table writes take the same action
 * route, while variable writes go straight to the node. Value change dependencies are registered
 * on construction and again whenever a new root node is loaded, and kill detaches the cached
 * properties from their nodes.
 */
package com.calnolio.common.ide.dashboard;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.structure.IDERootNode;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.nodes.ui.IDETableSupplierNode;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.nodes.variables.IDEVariableNode;
import com.calnolio.lisa.datawrapper.data.ScriptTable;
import com.calnolio.lisa.ui.UIContext;

import java.util.HashMap;
import java.util.Map;

import ln.base_binding.ObservableValue;
import ln.base_binding.ValueChangeListener;
import ln.base_binding.notnull.NotNullProperty;
import ln.base_binding.notnull.SimpleNotNullProperty;
import ln.base_data.Data;
import ln.base_util.Util;

import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.data.TableValueSourceType;
import calnolio.api.dashboard.data.ValueSourceType;
import calnolio.api.dashboard.systemvariable.SystemTableType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IDEPreviewDashboardDataProvider extends AbstractIDEDashboardDataProvider {

    /**
     * One property per key, created lazily by getFieldNodeValue or getProperty and subscribed to
     * that field node's field property; kill unsubscribes them again.
     */
    private final Map<DashboardDataKey, FieldValueProperty> propertiesByKey = new HashMap<>();

    private final AbstractValueChangeHandler valueChangeHandler = new PreviewValueChangeHandler(this);

    private final IDEContext context;

    public IDEPreviewDashboardDataProvider(@NotNull IDEContext context) {
        super(context.getExternalAccessManager().getNodeResolver(), context.getSystemVariableInformation());
        this.context = context;
        setUIContext(context);

        // A replaced project tree needs its dependencies registered afresh; a null root, as when
        // nothing is loaded, is skipped.
        context.getIDEPanel().propRootNode().addChangeListener((observable, oldRootNode, newRootNode) -> {
            if (newRootNode != null) {
                valueChangeHandler.registerDependencies();
            }
        });
        valueChangeHandler.registerDependencies();
    }

    /**
     * Two-way bridge: changes of the node's field property flow in through changed, and values set
     * from the dashboard flow out to the node in doSetValue.
     */
    private class FieldValueProperty extends SimpleNotNullProperty<Data> implements ValueChangeListener<Data> {
        private final DashboardDataKey key;

        public FieldValueProperty(DashboardDataKey key, Data value) {
            super(value);
            this.key = key;
        }

        @Override
        public void changed(ObservableValue<Data> observable, Data oldValue, Data newValue) {
            if (!Util.equals(oldValue, newValue)) {
                set(newValue);
            }
        }

        @Override
        protected void doSetValue(Data value) {
            // Returning on an equal value ends the round trip in which the action changes the
            // field property, whose listener sets this property again.
            if (Util.equals(get(), value)) {
                return;
            } else {
                super.doSetValue(value);
                IDEFieldNode fieldNode = findNodeFor(key, IDEFieldNode.class);
                // Nothing is written when no node is found, when the node already holds this very
                // instance, or when the field takes its value from the selected row key, whose
                // preview value is only NIL.
                if (fieldNode != null && fieldNode.getValue() != value && !fieldNode.getSelectedValueSourceType().equals(ValueSourceType.SelectedRowKey)) {
                    context.getActionHandler().executeAction(
                        context,
                        new PropertyChangeAction(context, fieldNode, "keyValue", value)
                    );
                }
            }
        }
    }

    /**
     * Returns false when no variable node matches the key, otherwise true only if the value
     * actually changed; for old 5 and new 5 the node is still set but false is returned.
     */
    protected boolean doSetVariableValue(DashboardDataKey key, Object value) {
        IDEVariableNode variableNode = findNodeFor(key, IDEVariableNode.class);
        if (variableNode == null) {
            return false;
        }
        Object oldVal = getVariableValue(key);
        variableNode.setValue(value);
        return !Util.equals(oldVal, value);
    }

    @Override
    public Object getVariableValue(DashboardDataKey key) {
        final IDEVariableNode fieldNode = findNodeFor(key, IDEVariableNode.class);
        return fieldNode == null ? null : fieldNode.getValue();
    }


    @Override
    public Data getFieldNodeValue(@NotNull IDEFieldNode fieldNode, @NotNull DashboardDataKey key) {
        final Data value;
        // A selected-row-key field has no stored value in the preview, so NIL of the field's data
        // type stands in; the rest read the "keyValue" property.
        if (fieldNode.getSelectedValueSourceType().equals(ValueSourceType.SelectedRowKey)) {
            value = fieldNode.getValue().getDataType().NIL();
        } else {
            value = (Data) IDENodeEditController
                .getPropertyChangeOperation("keyValue")
                .getValue(context, fieldNode);
        }

        // The first read creates and subscribes the cached property; later reads push a differing
        // value into it, which in turn triggers doSetValue.
        if (!propertiesByKey.containsKey(key)) {
            FieldValueProperty property = new FieldValueProperty(key, value);
            fieldNode.getFieldProperty().addChangeListener(property);
            propertiesByKey.put(key, property);
        } else if (!propertiesByKey.get(key).get().equals(value)) {
            propertiesByKey.get(key).set(value);
        }
        return value;
    }


    @Override
    public boolean setFieldNodeValue(@NotNull IDEFieldNode fieldNode, @NotNull DashboardDataKey key, Data value) {
        if (!fieldNode.isWritable(context)) {
            return false;
        }
        // This read also makes sure the cache entry exists, so the get on the next line finds a
        // property.
        if (getFieldNodeValue(fieldNode, key).equals(value)) {
            return false;
        }
        propertiesByKey.get(key).set(value);
        return true;
    }


    @Override
    public ScriptTable getTableNodeValue(@NotNull IDETableSupplierNode tableNode, @NotNull DashboardDataKey key) {
        // A system-variable table takes its value from the system variables; without a system
        // table type it falls back to the node's own table value.
        if (tableNode.getTableValueSourceType() == TableValueSourceType.SYSTEM_VARIABLE) {
            final SystemTableType systemTableType = tableNode.getSystemTableType();
            if (systemTableType != null) {
                return systemTableType.getSystemVariableValue(context.getSystemVariableInformation());
            }
        }
        return tableNode.getTableValue(key, context.getExternalAccessManager().getNodeResolver());
    }

    @Override
    public void setTableNodeValue(@NotNull IDETableSupplierNode tableNode, @NotNull DashboardDataKey key, ScriptTable value) {
        // Writes to read-only tables and to tables not fed by Input are silently dropped.
        if (tableNode.isWritable(context) && tableNode.getTableValueSourceType() == TableValueSourceType.Input) {
            context.getActionHandler().executeAction(context, new PropertyChangeAction(context, tableNode, "keyValuesForTable", value));
        }
    }

    @Override
    public ProjectNode getRootNode() {
        // The cast assumes the loaded root is a ProjectNode and throws ClassCastException
        // otherwise.
        return (ProjectNode) context.getIDEPanel().propRootNode().get();
    }

    @Override
    public NotNullProperty<Data> getProperty(DashboardDataKey key) {
        // Unlike getFieldNodeValue, a new property starts from the node's raw value; if neither a
        // cache entry nor a field node exists, null is returned.
        if (!propertiesByKey.containsKey(key)) {
            IDEFieldNode fieldNode = findNodeFor(key, IDEFieldNode.class);
            if (fieldNode != null) {
                FieldValueProperty property = new FieldValueProperty(key, fieldNode.getValue());
                fieldNode.getFieldProperty().addChangeListener(property);
                propertiesByKey.put(key, property);
            }
        }
        return propertiesByKey.get(key);
    }

    @Override
    public void initDataProvider(@Nullable UIContext parent, @NotNull IDEExecutionContext executionContext) {

    }

    public void kill() {
        // Only nodes that can still be found for their key are detached.
        propertiesByKey.entrySet().forEach(entry -> {
            IDEFieldNode fieldNode = findNodeFor(entry.getKey(), IDEFieldNode.class);
            if (fieldNode != null) {
                fieldNode.getFieldProperty().removeChangeListener(entry.getValue());
            }
        });
    }

    @Override
    protected ValueChangeHandler getValueChangeHandler() {
        return valueChangeHandler;
    }
}
