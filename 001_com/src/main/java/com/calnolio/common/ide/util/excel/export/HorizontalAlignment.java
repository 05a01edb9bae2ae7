package com.calnolio.common.ide.util.excel.export;

/**
 * Defines alignments for cells in horizontal direction.
 */
public enum HorizontalAlignment {
    /**
     * EMPTY is the builder default, used when no alignment is set.
     */
    EMPTY(-1),
    CENTER(1),
    LEFT(2),
    RIGHT(3);

    private final int intValue;

    HorizontalAlignment(int intValue) {
        this.intValue = intValue;
    }

    public int getIntValue() {
        return intValue;
    }
}
