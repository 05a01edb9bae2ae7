/*
 * Defines a list-editor column over SystemModuleSetting rows that shows and sets the REST module
 * referenced by each row. The static createFormat builds the format with a node-reference editor
 * limited to REST_MODULE nodes, optionally restricted to configured modules, and callers pass that
 * format to the constructor. Reads resolve the module through the node resolver, and writes go
 * through setModule.
 */
package com.calnolio.common.ide.widgets.listeditormodel;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.execution.configuration.systemsetting.SystemModuleSetting;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.rest.IMDBModuleNode;
import com.calnolio.common.ide.widgets.IDENodeReferenceCellEditor;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.Collections;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;

public class ModuleColumn implements Column<SystemModuleSetting> {
    private final LNCellFormat cellFormat;
    private final IDEContext context;

    public ModuleColumn(IDEContext context, LNCellFormat cellFormat) {
        this.context = context;
        this.cellFormat = cellFormat;
    }

    public Object getValue(SystemModuleSetting rowObject, int rowIndex) {
        // The module is resolved again through the context's node resolver on every read rather
        // than being cached.
        return rowObject.getModule(context.getExternalAccessManager().getNodeResolver());
    }

    public boolean updateRowObject(SystemModuleSetting rowObject, Object newValue, int rowIndex) {
        // The assert only runs when assertions are enabled; otherwise a value that is not a module
        // fails at the cast with ClassCastException.
        assert newValue instanceof IMDBModuleNode;
        // setModule's result is returned as the flag saying whether the row changed.
        return rowObject.setModule(context, (IMDBModuleNode) newValue);
    }

    public LNCellFormat getCellFormat(SystemModuleSetting rowObject) {
        return cellFormat;
    }

    public Data getColumnLabel(int index) {
        return (Data) UIText.DE("Modul");
    }

    public LNTableCellType getCellType(SystemModuleSetting element) {
        // Module cells never take part in copy and paste, whatever the row.
        return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
    }

    public static LNCellFormat createFormat(IDEContext context, IDENode currentNode, Bool onlyConfiguredModules) {
        // Each call clones the base format, so every format it returns carries its own reference
        // editor.
        LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
        cellFormat.setCellEditor(
                new IDENodeReferenceCellEditor(context,
                        Collections.singletonList(NodeClassType.REST_MODULE),
                        currentNode,
                        onlyConfiguredModules)

        );
        return cellFormat;
    }
}
