/*
 * Keeps the width and resize weight of the explorer's extra columns. Column 0 is tracked
 * separately, while every other index shares one width and one weight.
 */
package com.calnolio.common.ide.columnsupport;

import com.calnolio.lisa.widgets.table.AbstractColumnWidthSupport;

/**
 * Manages the width of columns in the additional explorer columns.
 *
 */
public class AdditionalColumnWidthControl extends AbstractColumnWidthSupport {

    private int firstColumnWidth = 200;
    private int otherColumnWidth = 20;

    /**
     * By default only column 0 has a nonzero weight.
     */
    private double firstColumnWeight = 1d;
    private double otherColumnWeight = 0d;

    @Override
    public boolean setColumnWidth(final int column, final int newValue) {
        if (getColumnWidth(column) == newValue) return false;
        // Any nonzero index writes the shared value, so setColumnWidth(2, 30) also makes
        // getColumnWidth(1) return 30.
        if (column == 0) firstColumnWidth = newValue;
        else otherColumnWidth = newValue;
        return true;
    }

    @Override
    public int getColumnWidth(int column) {
        if (column == 0) return firstColumnWidth;
        else return otherColumnWidth;
    }

    @Override
    public boolean setColumnAdjustingWeight(int column, double newWeight) {
        // Uses exact double comparison and returns false when the weight is already equal, so
        // callers can skip redundant updates.
        if (getColumnAdjustingWeight(column) == newWeight) return false;
        if (column == 0) firstColumnWeight = newWeight;
        else otherColumnWeight = newWeight;
        return true;
    }

    @Override
    public double getColumnAdjustingWeight(int column) {
        if (column == 0) return firstColumnWeight;
        else return otherColumnWeight;
    }
}
