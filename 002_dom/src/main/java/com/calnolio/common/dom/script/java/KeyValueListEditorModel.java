/*
 * Supplies the rows of a KeyValueListEditor: a row count and, per zero-based row index, a label,
 * cell format, cell type and value that the editor reads and writes.
 */
package com.calnolio.common.dom.script.java;

import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * Model for {@link KeyValueListEditor}, one row per key.
 */
public interface KeyValueListEditorModel {

    /**
     * The editor reads this once when it is built, and the value fixes its sheet size.
     */
    int getRowCount();

    @NotNull
    UIText getRowLabel(int rowIndex);

    LNCellFormat getCellFormat(int rowIndex);

    LNTableCellType getCellType(int rowIndex);

    Object getValue(int rowIndex);

    void setValue(int rowIndex, Object value);
}
