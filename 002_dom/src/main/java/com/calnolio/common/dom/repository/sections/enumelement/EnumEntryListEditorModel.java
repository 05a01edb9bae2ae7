/*
 * Narrows the data structure list editor to four columns for enum entries. View columns 0 and 1
 * pass straight through to the parent, while view columns 2 and 3 map to parent columns 7 and 8,
 * so parent columns 2 to 6 are never shown. Every accessor applies the same mapping and throws
 * IllegalStateException for any other column.
 */
package com.calnolio.common.dom.repository.sections.enumelement;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.repository.sections.datastructure.DataStructureListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;

public class EnumEntryListEditorModel extends DataStructureListEditorModel {

    public EnumEntryListEditorModel(DOMDPSectionModel model, DOMUIContext context) {
        // Section model and context are passed in swapped order to match the parent constructor's
        // parameter order.
        super(context, model, "allDatastructureEntriesListKey", "userDefinedDataStructureEntriesKey", null);
    }

    @Override
    public int getColumnCount() {
        // Must agree with the switch statements below, which accept only columns 0 to 3.
        return 4;
    }

    @Override
    public int getColumnLabelCellSpanning(int column, int row) {
        // Every header label covers exactly one column, so no label spans the hidden parent
        // columns.
        return 1;
    }

    @Override
    public Object getValue(int row, int column) {
        switch (column) {
            case 0:
            case 1:
                return super.getValue(row, column);
            case 2:
            case 3:
                // For example, view column 3 reads parent column 8.
                return super.getValue(row, column + 5);
        }
        throw new IllegalStateException("invalid column-index: " + column);
    }

    @Override
    public void setValue(int row, int column, Object value) {
        switch (column) {
            case 0:
            case 1:
                super.setValue(row, column, value);
                return;
            case 2:
            case 3:
                // Writes use the same offset of 5 as reads, so an edit in view column 2 lands in
                // parent column 7.
                super.setValue(row, column + 5, value);
                return;
        }
        throw new IllegalStateException("invalid column-index: " + column);
    }

    @Override
    public LNTableCellType getCellType(int row, int column) {
        switch (column) {
            case 0:
            case 1:
                return super.getCellType(row, column);
            case 2:
            case 3:
                return super.getCellType(row, column + 5);
        }
        throw new IllegalStateException("invalid column-index: " + column);
    }

    @Override
    public LNCellFormat getCellFormat(int row, int column) {
        switch (column) {
            case 0:
            case 1:
                return super.getCellFormat(row, column);
            case 2:
            case 3:
                return super.getCellFormat(row, column + 5);
        }
        throw new IllegalStateException("invalid column-index: " + column);
    }

    @Override
    public @NotNull Data getColumnLabel(int col, int columnSpan) {
        switch (col) {
            case 0:
            case 1:
                return super.getColumnLabel(col, columnSpan);
            case 2:
            case 3:
                // Headers shift by the same offset, so view column 2 shows the parent's label for
                // column 7.
                return super.getColumnLabel(col + 5, columnSpan);
        }
        throw new IllegalStateException("invalid column-index: " + col);
    }
}
