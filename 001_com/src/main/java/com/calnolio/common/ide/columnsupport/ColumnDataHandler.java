package com.calnolio.common.ide.columnsupport;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.columnsupport.DefaultExplorerColumnManager.ColumnKeys;

import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;

/**
 * Interface for retrieving the data shown for an explorer column corresponding to
 * a specified IDE node.
 *
 */
public interface ColumnDataHandler {
    /**
     * @return the key of the corresponding column
     */
    ColumnKeys getColumnKey();

    /**
     * Retrieves the data shown for the column corresponding to the specified node
     * if the node has data for the corresponding column.
     * 
     * @param ideContext the corresponding IDE context
     * @param ideNode the node for which the data should be retrieved
     * @return an instance of the column data or null if the node does not have any column data
     * for the corresponding column
     */
    Object getDataItem(IDEContext ideContext, IDENode ideNode);

    /**
     * Retrieves the tooltip for data shown for the column corresponding to the specified node
     * if the node has data for the corresponding column.
     * 
     * @param ideContext the corresponding IDE context
     * @param ideNode the node for which the column data tooltip should be retrieved
     * @return a ready-to-display instance of a tooltip for the column data or Text.NIL if
     * no tooltip is to be shown
     */
    @NotNull
    Data getTooltip(IDEContext ideContext, IDENode ideNode);
}
