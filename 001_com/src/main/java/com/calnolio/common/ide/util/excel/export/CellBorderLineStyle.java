package com.calnolio.common.ide.util.excel.export;

/**
 * Defines line styles for the cell borders.
 */
public enum CellBorderLineStyle {
    /**
     * These int values are passed into LNCellBorderStyle as the line style.
     */
    LINE(1),
    DASHED(2);

    private final int intValue;

    CellBorderLineStyle(int intValue) {
        this.intValue = intValue;
    }

    public int getIntValue() {
        return intValue;
    }
}
