/*
 * Edits a ScriptTable cell value through a dialog tied to one TableDefinition. getValidContent
 * turns any incoming cell value into a table whose metadata matches the definition's row metadata.
 * showDialog hands the data, mode, stored definition and original table to
 * ScriptTableDialogCreator.
 */
package com.calnolio.common.ide.widgets.scripttable;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.lisa.datawrapper.data.ScriptTable;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.complexdata.ComplexDataCellEditor;
import com.calnolio.lisa.widgets.complexdata.ComplexDataResult;
import com.calnolio.lisa.widgets.complexdata.Mode;

import ln.base_data.Data;

import calnolio.api.dashboard.configuration.TableDefinition;

import org.jetbrains.annotations.NotNull;

public class ScriptTableCellEditor extends ComplexDataCellEditor<ScriptTable> {

    private final TableDefinition tableDefinition;

    public ScriptTableCellEditor(UIContext context, TableDefinition tableDefinition) {
        super(context);
        this.tableDefinition = tableDefinition;
    }

    @Override
    public boolean isEmptyContent(Object value) {
        // No value is reported as empty, whatever its content.
        return false;
    }

    @Override
    public boolean isComplexDataEditor(Object value) {
        return true;
    }

    @Override
    protected ComplexDataResult<ScriptTable> showDialog(UIContext context, @NotNull Data data, Mode mode,
                                                        boolean showDialogLabel, ScriptTable originalObject) {
        // The label flag is always passed as true, whatever showDialogLabel says. The cast throws
        // ClassCastException unless the context is an IDEContext.
        return ScriptTableDialogCreator.showDialog((IDEContext)context, data, true, mode, tableDefinition, originalObject);
    }

    @Override
    protected ScriptTable getValidContent(Object originalContent) {
        // An existing table is reused only when its metadata equals the definition's row metadata.
        // Any other value, including null or a table of another shape, gets a new empty table with
        // that metadata.
        if (originalContent instanceof ScriptTable
                && ((ScriptTable)originalContent).getMetaData().equals(tableDefinition.getDataRowMetaData())) {
            return (ScriptTable)originalContent;
        } else {
            ScriptTable result = new ScriptTable();
            result.setMetaData(tableDefinition.getDataRowMetaData());
            return result;
        }
    }
}
