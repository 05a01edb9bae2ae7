package com.calnolio.common.ide.nodes.valuesource.fi.controller;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.valuesource.FIValueSourceConfiguration;
import com.calnolio.common.ide.nodes.valuesource.IDEPropertyChanger;
import com.calnolio.common.ide.nodes.valuesource.ValueSourceConfiguration;
import com.calnolio.common.ide.nodes.valuesource.fi.FIValueKey;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;

import ln.base_util.Util;

import calnolio.api.dashboard.data.ValueSourceType;

import org.jetbrains.annotations.NotNull;

/**
 * Property change operation for one FI category attribute of a field node, delegating reads and
 * writes to the FI value key it was created with.
 */
public class FICategoryAttributePropertyChangeOperation<T> extends AbstractPropertyChangeOperation<IDEFieldNode, T> {

    /**
     * The field definition of the property.
     */
    private final FIValueKey valueKey;

    /**
     * Creates a new property change operation for the given property.
     *
     * @param key The field definition of the property to change.
     */
    public FICategoryAttributePropertyChangeOperation(@NotNull FIValueKey key) {
        this.valueKey = key;
    }

    @Override
    public final T getValue(IDEContext context, IDEFieldNode node) {
        ValueSourceConfiguration config = node.getValueSourceConfiguration();
        // Only an FI data model source holds FI attributes; any other source yields the key's
        // empty value instead of failing the cast below.
        if (config.getValueSource() == ValueSourceType.FI_DataModel) {
            return readValue((FIValueSourceConfiguration) config,
                    context.getExternalAccessManager().getNodeResolver());
        }
        return emptyValue();
    }

    /**
     * Reads the value of the property from the given configuration.
     *
     * @return The property value of the given configuration.
     */
    private T readValue(FIValueSourceConfiguration config, final NodeResolver resolver) {
        // Unchecked cast: the caller must pick T to match the type the value key stores.
        return (T) valueKey.getValue(config, resolver);
    }

    /**
     * Returns the empty value for the property of this operation.
     */
    private T emptyValue() {
        return (T) valueKey.getEmpty();
    }

    @Override
    public final String getPropertyName() {
        return valueKey.getPropertyKey();
    }

    @Override
    protected final boolean doSetValue(IDEContext context, IDEFieldNode node, T oldValue, T newValue) {
        // Equal old and new values are a no-op and report false, so no change is recorded.
        if (Util.equals(oldValue, newValue)) {
            return false;
        }
        ValueSourceConfiguration config = node.getValueSourceConfiguration();
        // Callers must only set values on nodes whose source is the FI data model; with assertions
        // off, another source fails at the cast below.
        assert config.getValueSource() == ValueSourceType.FI_DataModel;
        writeValue((FIValueSourceConfiguration) config, newValue, context, node);

        return true;
    }

    /**
     * Updates the value of the property in the given configuration object.
     *
     * @param config The config to set the properties in.
     * @param value The value to set.
     */
    private void writeValue(FIValueSourceConfiguration config, T value, IDEContext context, IDEFieldNode node) {
        // The changer is bound to this node, context and config, so the key can propagate
        // dependent property changes.
        valueKey.setValue(value, IDEPropertyChanger.createForNode(node, context, config));
    }
}
