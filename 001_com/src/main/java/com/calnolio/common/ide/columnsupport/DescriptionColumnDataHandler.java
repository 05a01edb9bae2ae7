/*
 * Marks nodes that have a description with a tip icon and a tooltip saying so; nodes without one
 * get null data and no tooltip.
 */
package com.calnolio.common.ide.columnsupport;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.columnsupport.DefaultExplorerColumnManager.ColumnKeys;
import com.calnolio.common.ide.nodes.AbstractIDENode;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * Explorer column data handler that marks nodes having a description.
 */
class DescriptionColumnDataHandler extends AbstractColumnDataHandler {

    DescriptionColumnDataHandler(final ColumnKeys columnKey) {
        super(columnKey);
    }

    @Override
    public Object getDataItem(IDEContext ideContext, IDENode ideNode) {
        // Casts without a type check, so the node must be an AbstractIDENode here.
        if (((AbstractIDENode) ideNode).hasDescription()) {
            return Symbol.IMAGE_TIP_16;
        } else {
            return null;
        }
    }

    @NotNull
    @Override
    public Data getTooltip(final IDEContext ideContext, final IDENode ideNode) {
        // The tooltip checks the type first, so any other kind of node, and one without a
        // description, gets Text.NIL.
        if (ideNode instanceof AbstractIDENode) {
            if (((AbstractIDENode) ideNode).hasDescription()) {
                return UIText.DE("Es ist eine Beschreibung vorhanden");
            }
        }
        return Text.NIL;
    }
}
