/*
 * Fills the explorer's data type column. Field nodes show the symbol of their data type and get a
 * tooltip naming that type; other nodes show nothing.
 */
package com.calnolio.common.ide.columnsupport;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.columnsupport.DefaultExplorerColumnManager.ColumnKeys;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * Explorer column data handler that provides the data type of field nodes.
 */
class DataTypeColumnDataHandler extends AbstractColumnDataHandler {

    DataTypeColumnDataHandler(final ColumnKeys columnKey) {
        super(columnKey);
    }

    @Override
    public Object getDataItem(IDEContext ideContext, IDENode ideNode) {
        if (ideNode instanceof IDEFieldNode) {
            // The symbol is resolved through the node resolver of the context's external access
            // manager, so the result depends on the context passed in.
            return ((IDEFieldNode) ideNode).getDataTypeBuilder()
                                           .getSymbol(ideContext.getExternalAccessManager().getNodeResolver());
        }
        // Non-field nodes give Symbol.NIL rather than null.
        return Symbol.NIL;
    }

    @NotNull
    @Override
    public Data getTooltip(final IDEContext ideContext, final IDENode ideNode) {
        if (ideNode instanceof IDEFieldNode) {
            // %1 is replaced by the type name, resolved with the same context.
            return UIText.textDE("Datentyp: %1")
                         .param("%1", ((IDEFieldNode) ideNode).getDataTypeBuilder().getName(ideContext))
                         .build();
        }
        return Text.NIL;
    }
}
