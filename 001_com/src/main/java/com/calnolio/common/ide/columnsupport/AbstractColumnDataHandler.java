package com.calnolio.common.ide.columnsupport;

import com.calnolio.common.ide.columnsupport.DefaultExplorerColumnManager.ColumnKeys;

/**
 * Abstract base class for column data handlers.
 *
 */
public abstract class AbstractColumnDataHandler implements ColumnDataHandler {
    /**
     * Fixed at construction; it links the handler to the ColumnKeys constant that created it,
     * which is what saveSettings writes back out.
     */
    private final ColumnKeys columnKey;

    /**
     * Constructs a new column data handler with the specified column key.
     * 
     * @param columnKey the key for the corresponding column
     */
    protected AbstractColumnDataHandler(ColumnKeys columnKey) {
        this.columnKey = columnKey;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ColumnKeys getColumnKey() {
        return columnKey;
    }

}
