/*
 * Exposes the IMDB module chosen for a system-variable value source as an undoable property,
 * propSelectedIMDBModuleForSystemVariable, of a field node. Reading and writing both first check
 * that the field's value-source configuration is a SystemVariableValueSourceConfiguration; for any
 * other source the getter yields null and the setter reports no change.
 */
package com.calnolio.common.ide.nodes.valuesource;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.rest.IMDBModuleNode;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;

public class SelectedIMDBModulePropertyChangeOperation extends AbstractPropertyChangeOperation<IDEFieldNode, IMDBModuleNode> {
    @Override
    public String getPropertyName() {
        return "propSelectedIMDBModuleForSystemVariable";
    }

    @Override
    public IMDBModuleNode getValue(IDEContext ideContext, IDEFieldNode targetNode) {
        ValueSourceConfiguration vsc = targetNode.getValueSourceConfiguration();

        if (vsc instanceof SystemVariableValueSourceConfiguration) {
            SystemVariableValueSourceConfiguration systemVariableVsc = (SystemVariableValueSourceConfiguration) vsc;
            return systemVariableVsc.getSelectedIMDBModule(ideContext.getExternalAccessManager().getNodeResolver());
        }

        return null;
    }

    @Override
    protected boolean doSetValue(IDEContext ideContext, IDEFieldNode targetNode, IMDBModuleNode currentModule, IMDBModuleNode newModule) {
        ValueSourceConfiguration vsc = targetNode.getValueSourceConfiguration();

        if (vsc instanceof SystemVariableValueSourceConfiguration) {
            SystemVariableValueSourceConfiguration systemVariableVsc = (SystemVariableValueSourceConfiguration) vsc;
            // The current module argument is not consulted; the result is whatever
            // setSelectedIMDBModule reports.
            return systemVariableVsc.setSelectedIMDBModule(ideContext, newModule);
        }

        return false;
    }
}
