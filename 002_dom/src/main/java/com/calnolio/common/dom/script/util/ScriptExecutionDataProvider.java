/*
 * Buffers the variable and script table writes made during a script run instead of passing them to
 * the delegate. Each setter stores the value in an overlay map, records the key in an ordered
 * changed set, and fires a model change with the previous overlay value. Each getter returns the
 * overlay value if the key was set on the overlay and otherwise falls back to the delegate.
 * Subclasses read the changed keys to commit the buffered values later, and dispose clears all
 * four collections.
 */
package com.calnolio.common.dom.script.util;

import com.calnolio.common.dom.base.data.ParameterDataType;
import com.calnolio.common.dom.script.elements.properties.ValueElement;
import com.calnolio.lisa.datawrapper.data.ScriptTable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import ln.base_data.Data;
import ln.base_data.other.UUID;

/**
 * The {@code ScriptExecutionDataProvider} is an "overlay" for a delegate {@link DOMVariableDataProvider} where changed
 * variables and {@link com.calnolio.lisa.datawrapper.data.ScriptTable}'s are buffered instead of being written to the
 * delegate. Values not set on the overlay are read from the delegate.
 */
public class ScriptExecutionDataProvider extends AbstractDelegateScriptDataProvider {

    /**
     * Insertion-ordered, and repeated writes do not add duplicates: setting A, then B, then A
     * gives [A, B].
     */
    private final Set<UUID> changedVariableKeys = new LinkedHashSet<>();
    private final Set<UUID> changedScriptTableKeys = new LinkedHashSet<>();
    /**
     * ConcurrentHashMap rejects null keys and values, so setting a null value throws a
     * NullPointerException instead of being buffered.
     */
    private final Map<UUID, Data> variableValues = new ConcurrentHashMap<>();
    private final Map<UUID, ScriptTable> scriptTables = new ConcurrentHashMap<>();

    public ScriptExecutionDataProvider(DOMVariableDataProvider provider) {
        super(provider);
    }

    @Override
    public void dispose() {
        super.dispose();
        changedVariableKeys.clear();
        changedScriptTableKeys.clear();
        variableValues.clear();
        scriptTables.clear();
    }

    @Override
    protected void setVariableValue(UUID variableKey, Data data) {
        // The old value comes from the overlay only, so on the first write for a key it is null
        // even when the delegate holds a value.
        Data oldValue = variableValues.get(variableKey);
        variableValues.put(variableKey, data);
        changedVariableKeys.add(variableKey);
        fireModelChanged(variableKey, toDisplayableObject(oldValue));
    }

    @Override
    protected Data getVariableValue(UUID variableKey) {
        // The overlay is checked by key, not by value, so an overlay entry always shadows the
        // delegate.
        if (variableValues.containsKey(variableKey)) {
            return variableValues.get(variableKey);
        } else {
            return super.getVariableValue(variableKey);
        }
    }

    @Override
    protected ScriptTable getScriptTableValue(UUID variableKey) {
        if (scriptTables.containsKey(variableKey)) {
            return scriptTables.get(variableKey);
        } else {
            return super.getScriptTableValue(variableKey);
        }
    }

    @Override
    protected void setScriptTableValue(UUID variableUUID, ScriptTable scriptTable) {
        ScriptTable oldValue = scriptTables.get(variableUUID);
        scriptTables.put(variableUUID, scriptTable);
        changedScriptTableKeys.add(variableUUID);
        fireModelChanged(variableUUID, oldValue);
    }

    protected ParameterDataType getParameterDataType(UUID variableKey) {
        ValueElement variableElement = (ValueElement) getVariable(variableKey);
        return variableElement.getParameterDataType();
    }

    protected List<UUID> getChangedVariableKeys() {
        // Returns a copy, so callers can iterate it while the provider is being written to.
        return new ArrayList<>(changedVariableKeys);
    }

    protected List<UUID> getChangedScriptTableKeys() {
        return new ArrayList<>(changedScriptTableKeys);
    }
}
