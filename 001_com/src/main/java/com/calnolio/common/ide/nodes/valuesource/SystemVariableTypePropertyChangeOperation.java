/*
 * Changes which system variable a field node's value source reads, as an undoable property named
 * propSystemVariableType. A change stores the new type, then runs follow-up property actions on
 * the same node for the key data type and the key value. Each action is executed now and undone
 * after the current action. When the old type was unset or MODULE_ID, the selected IMDB module is
 * cleared and its change event is fired under the name the module operation uses.
 */
package com.calnolio.common.ide.nodes.valuesource;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.rest.IMDBModuleNode;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.other.Unknown;

import calnolio.api.dashboard.data.ValueSourceType;
import calnolio.api.dashboard.systemvariable.SystemVariableType;

public class SystemVariableTypePropertyChangeOperation extends AbstractPropertyChangeOperation<IDEFieldNode, SystemVariableType> {
    @Override
    public String getPropertyName() {
        return "propSystemVariableType";
    }

    @Override
    public SystemVariableType getValue(IDEContext ideContext, IDEFieldNode targetNode) {
        ValueSourceConfiguration valueSourceConfiguration = targetNode.getValueSourceConfiguration();

        return valueSourceConfiguration instanceof SystemVariableValueSourceConfiguration ?
                ((SystemVariableValueSourceConfiguration) valueSourceConfiguration).getSystemVariableType() : null;
    }

    @Override
    protected boolean doSetValue(IDEContext ideContext, IDEFieldNode targetNode, SystemVariableType oldValue,
                              SystemVariableType newValue) {
        SystemVariableType currentValue = oldValue;
        SystemVariableType previousType = oldValue;

        // Identity comparison; an unchanged type returns false before anything is modified or
        // executed.
        if (currentValue == newValue) {
            return false;
        }
        ValueSourceConfiguration valueSourceConfiguration = targetNode.getValueSourceConfiguration();
        // The assert runs only with assertions enabled; the cast below needs the source to be a
        // system variable either way.
        assert (valueSourceConfiguration.getValueSource()) == ValueSourceType.Systemvariable;
        SystemVariableValueSourceConfiguration systemVariableValueSourceConfiguration =
                (SystemVariableValueSourceConfiguration) valueSourceConfiguration;

        boolean isPreviouslyModuleValue =
                currentValue == null || currentValue.equals(SystemVariableType.MODULE_ID);
        // The old module must be read before setSystemVariableType runs, because it is reported as
        // the old value of the event fired at the end.
        IMDBModuleNode oldModule = isPreviouslyModuleValue ?
                systemVariableValueSourceConfiguration.getSelectedIMDBModule(ideContext.getExternalAccessManager().getNodeResolver()) : null;

        systemVariableValueSourceConfiguration.setSystemVariableType(newValue);
        currentValue = newValue;
        DataType oldKeyType = previousType == null ? null : previousType.getDataType();
        // The key data type is pushed only when it differs; for example going from unset to any
        // type pushes it, and going to null pushes nothing.
        if (newValue != null && !newValue.getDataType().equals(oldKeyType)) {
            PropertyChangeAction keyDataTypeAction = new PropertyChangeAction(ideContext, targetNode,
                    "keyDataTypeSource", currentValue.getDataType());
            ideContext.getActionHandler().executeNowUndoAfterCurrentAction(ideContext, keyDataTypeAction);
        }
        SystemVariableType.SystemVariableQueryContext queryContext =
                systemVariableValueSourceConfiguration.createQueryContext(ideContext);
        // A null type yields NIL as key value; otherwise the value is queried with a context built
        // after the new type was set.
        Data currentKeyValue = currentValue == null ? Unknown.NIL :
                currentValue.getSystemVariableValue(ideContext.getSystemVariableInformation(), queryContext);
        PropertyChangeAction keyValueAction = new PropertyChangeAction(ideContext, targetNode,
                "keyValue", currentKeyValue);
        ideContext.getActionHandler().executeNowUndoAfterCurrentAction(ideContext, keyValueAction);

        if (isPreviouslyModuleValue) {
            // With no previous type there is no stored module to reset, yet the event below still
            // fires with the captured old module.
            if (previousType != null) {
                systemVariableValueSourceConfiguration.setSelectedIMDBModule(ideContext, null);
            }

            targetNode.firePropertyChangeEvent(ideContext, "propSelectedIMDBModuleForSystemVariable", oldModule, null);
        }
        return true;
    }
}
