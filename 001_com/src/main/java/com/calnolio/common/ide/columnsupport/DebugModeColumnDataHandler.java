/*
 * Marks nodes that carry debug data and have debugging switched on with a bug icon. Every such
 * node also gets a tooltip stating its debug flag.
 */
package com.calnolio.common.ide.columnsupport;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.columnsupport.DefaultExplorerColumnManager.ColumnKeys;
import com.calnolio.common.ide.nodes.interfaces.DebugDataCarryingIDENode;

import ln.base_data.Data;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;

import org.jetbrains.annotations.NotNull;

/**
 * Explorer column data handler that provides the column data for
 * the column for debug nodes.
 *
 */
public class DebugModeColumnDataHandler extends AbstractColumnDataHandler {

    public DebugModeColumnDataHandler(final ColumnKeys columnKey) {
        super(columnKey);
    }

    @Override
    public Object getDataItem(IDEContext ideContext, IDENode ideNode) {
        if (ideNode instanceof DebugDataCarryingIDENode) {
            final DebugDataCarryingIDENode debugNode = (DebugDataCarryingIDENode) ideNode;
            // Only a true flag shows the icon; a node whose flag is not true, and any other kind
            // of node, gets null.
            if (debugNode.isDebugEnabled().isTrue()) {
                return Symbol.BUG_16;
            }
        }
        return null;
    }

    @NotNull
    @Override
    public Data getTooltip(final IDEContext ideContext, final IDENode ideNode) {
        if (ideNode != null && ideNode instanceof DebugDataCarryingIDENode) {
            // Unlike the icon, the tooltip is built for disabled nodes too, showing the flag's
            // string form in place of %1.
            return UITextBlock.textDE("Debug-Modus: %1")
                              .param("%1", TextBlock.valueOf(((DebugDataCarryingIDENode) ideNode).isDebugEnabled().toString()))
                              .build();
        }
        return Text.NIL;
    }
}
