/*
 * Shows a node's visibility symbol in the explorer's visibility column and its visibility as
 * tooltip text.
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
 * Explorer column data handler that provides the column data for
 * the column for the visibility of nodes.
 *
 */
public class VisibilityColumnDataHandler extends AbstractColumnDataHandler {
    public VisibilityColumnDataHandler(final ColumnKeys columnKey) {
        super(columnKey);
    }

    @Override
    public Object getDataItem(IDEContext ideContext, IDENode ideNode) {
        // Nodes whose visibility cannot be changed show Symbol.NIL; because of the unchecked cast,
        // the node must be an AbstractIDENode.
        return ((AbstractIDENode) ideNode).isVisibilityChangeable() ? ideNode.getVisibility().getSymbol() : Symbol.NIL;
    }

    @NotNull
    @Override
    public Data getTooltip(final IDEContext ideContext, final IDENode ideNode) {
        // Unlike the data item, the tooltip appears for every non-null node, including those whose
        // visibility is fixed; a null node gets Text.NIL.
        if (ideNode != null) {
            return UIText.textDE("Sichtbarkeit: %1")
                            .param("%1", Text.valueOf(ideNode.getVisibility().toString()))
                            .build();
        }
        return Text.NIL;
    }
}
