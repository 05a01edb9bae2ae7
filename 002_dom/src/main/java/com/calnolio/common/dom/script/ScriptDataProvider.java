/*
 * Serves and updates script variable values for a designer run, reading them from the variable
 * nodes under one UI root. On construction each given system variable value is written into the
 * matching system input fields, and the flag for running from the designer is set last. Each
 * setter stores the new value on the node and then fires a model change carrying the old value.
 * Name lookups walk the root's variables and compare their display text.
 */
package com.calnolio.common.dom.script;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.dashboard.elements.AbstractUIRootNode;
import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.script.elements.ScriptElement;
import com.calnolio.common.dom.script.elements.properties.AbstractVariableElement;
import com.calnolio.common.dom.script.elements.properties.TableValueElement;
import com.calnolio.common.dom.script.elements.properties.Variable;
import com.calnolio.common.dom.script.util.AbstractDOMVariableDataProvider;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.datawrapper.data.ScriptTable;

import java.util.Iterator;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.other.UUID;
import ln.base_data.other.UserDefinedDataType;

import calnolio.api.dashboard.systemvariable.SystemVariableType;

public class ScriptDataProvider extends AbstractDOMVariableDataProvider
{
    private final AbstractUIRootNode uiRootNode;

    public ScriptDataProvider(AbstractUIRootNode uiRootNode, Map<SystemVariableType, Object> systemVariableValues)
    {
        // Assigned before the loop below, because initSystemVariableValue walks the variables of
        // this root node.
        this.uiRootNode = uiRootNode;
        for (Map.Entry<SystemVariableType, Object> val : systemVariableValues.entrySet()) {
            initSystemVariableValue(val.getKey(), val.getValue());
        }
        // Set after the map, so a value for this type in the map is overwritten with true.
        initSystemVariableValue(SystemVariableType.EXECUTED_BY_DESIGNER, true);
    }

    protected void setVariableValue(UUID variableName, Data value)
    {
        AbstractDOMNode node = getVariable(variableName);
        // Nodes that are not variable elements are ignored, so no change event is fired for them.
        if (node instanceof AbstractVariableElement) {
            AbstractVariableElement element = (AbstractVariableElement) node;
            Data oldValue = element.getValue();
            element.setValue(value);
            fireModelChanged(variableName, toDisplayableObject(oldValue));
        }
    }

    protected Data getVariableValue(UUID variableName)
    {
        // The UUID must belong to a Variable node; the cast is not checked first.
        Variable variable = (Variable) getVariable(variableName);
        return variable.getValue();
    }

    protected ScriptTable getScriptTableValue(UUID variableName)
    {
        TableValueElement element = (TableValueElement) getVariable(variableName);
        return element.getValue();
    }

    protected void setScriptTableValue(UUID tableName, ScriptTable value)
    {
        AbstractDOMNode node = getVariable(tableName);
        if (node instanceof TableValueElement) {
            TableValueElement element = (TableValueElement) node;
            ScriptTable oldValue = element.getValue();
            element.setValue(value);
            fireModelChanged(tableName, oldValue);
        }
    }

    public void initSystemVariableValue(SystemVariableType variableType, Object value)
    {
        disableValueChangeHandler(false);
        // Events fired inside the loop are bracketed by the disable and enable calls on the value
        // change handler.
        for (Iterator variableIter = getUIRootNode().getVariableIterator(); variableIter.hasNext(); ) {
            ScriptElement variable = (ScriptElement) variableIter.next();
            if (variable instanceof InputFieldElement) {
                InputFieldElement inputField = (InputFieldElement) variable;
                // Only system input fields of the requested type are updated; if several fields
                // share that type, all of them receive the value.
                if (!inputField.isSystemVariable() || inputField.getSystemVariableType() != variableType) {
                    continue;
                }
                Data oldValue = inputField.getValue();
                // The raw value is converted to the data type of the field's current value, so
                // that current value must not be null.
                Data newValue = DataUtil.convertValue(UserDefinedDataType.valueOf(oldValue.getDataType()), value);
                inputField.setValue(newValue);
                fireModelChanged(inputField.getElementID(), toDisplayableObject(oldValue));
            }
        }
        enableValueChangeHandler();
    }

    public boolean containsLNVariable(String variableName)
    {
        for (Iterator variableIter = getUIRootNode().getVariableIterator(); variableIter.hasNext(); ) {
            ScriptElement variable = (ScriptElement) variableIter.next();
            // The first variable whose display text equals the name ends the search.
            if (variable.toString().equals(variableName)) {
                return true;
            }
        }
        return false;
    }

    public UUID getLNVariableUUIDfor(String variableName)
    {
        for (Iterator variableIter = uiRootNode.getVariableIterator(); variableIter.hasNext(); ) {
            ScriptElement variable = (ScriptElement) variableIter.next();
            if (variable.toString().equals(variableName)) {
                return variable.getElementID();
            }
        }
        // Null when no variable has that display text.
        return null;
    }

    public String getName(UUID variableName)
    {
        AbstractDOMNode node = getVariable(variableName);
        return node.toString();
    }

    public AbstractUIRootNode getUIRootNode()
    {
        return uiRootNode;
    }
}
