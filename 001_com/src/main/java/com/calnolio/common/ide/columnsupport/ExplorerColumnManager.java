package com.calnolio.common.ide.columnsupport;

import com.calnolio.common.ide.IDEManager;

/**
 * Manager for the additional columns in the explorer.
 *
 */
public interface ExplorerColumnManager extends IDEManager {

    /**
     *  Returns the number of visible additional columns
     *  
     * @return the number of visible additional columns
     */
    int getAdditionalColumnCount();

    /**
     * Returns the column data handler for the specified index.
     * 
     * @param index the index of the additional column
     * @return the column data handler for the column at the given index
     */
    ColumnDataHandler getColumnDataHandler(int index);
}
