package com.calnolio.common.ide.sections.rest.datastructure.columns;

import com.calnolio.common.ide.nodes.rest.datastructure.IDEDataStructureEntry;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.table.LNCellFormat;

/**
 * API to be implemented by columns that display data structure entries.
 *
 * @param <T> the data type handled by this column, must be a subtype of
 *        {@link IDEDataStructureEntry}
 */
public interface DataStructureColumn<T extends IDEDataStructureEntry> extends Column<T> {
    /**
     * Returns the cell format for the data structure entry if it should be displayed read only.
     * When overriding this method, keep in mind to return a read only format even if
     * {@link #getCellFormat(IDEDataStructureEntry)} is already read only as this may depend on the
     * specific data structure entry, ie the data type class of a field.
     *
     * @param rowObject The column's row data object
     * @return a {@link LNCellFormat} or null if no format is possible.
     * @see #getCellFormat(IDEDataStructureEntry)
     */
    default LNCellFormat getReadOnlyCellFormat(T rowObject) {
        // The format is cloned before its editor is removed, so the shared editable format stays
        // unchanged.
        LNCellFormat fieldRO = getCellFormat(rowObject);

        // A null format passes through as null.
        if (fieldRO != null) {
            fieldRO = fieldRO.cloneFormat();
            fieldRO.setCellEditor(null);
        }
        return fieldRO;
    }
}
