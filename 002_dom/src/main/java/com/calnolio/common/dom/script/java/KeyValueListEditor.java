/*
 * Shows a KeyValueListEditorModel as a one-column sheet with one labelled row per model row. The
 * panel registers itself as the column's formula, so each cell read and write goes to the model by
 * row index. The sheet size is taken from the model only once, at construction.
 */
package com.calnolio.common.dom.script.java;

import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.sheet.Cell;
import com.calnolio.lisa.widgets.sheet.CellFormula;
import com.calnolio.lisa.widgets.sheet.Column;
import com.calnolio.lisa.widgets.sheet.RowLabels;
import com.calnolio.lisa.widgets.sheet.Sheet;
import com.calnolio.lisa.widgets.sheet.SheetTable;

import java.awt.BorderLayout;

public class KeyValueListEditor
        extends InnerFormPanel
        implements CellFormula {

    private final KeyValueListEditorModel model;

    private final Sheet sheet;

    public KeyValueListEditor(KeyValueListEditorModel model) {
        super(new BorderLayout());

        this.model = model;
        this.sheet = new Sheet(model.getRowCount(), 1); // one column

        buildTable();
    }

    public Object getValue(Cell cell) {
        return model.getValue(cell.getRowIndex());
    }

    public boolean setValue(Cell cell, Object value) {
        model.setValue(cell.getRowIndex(), value);
        // Always reports success after handing the value to the model.
        return true;
    }

    void onSelectionChanged() {
    }

    void onRowRemoved() {
    }

    void onLoad() {
    }

    void refreshSheet() {
        // Makes the sheet re-read its cells through getValue after the model has changed outside
        // the sheet.
        sheet.fireSheetChanged();
    }

    private void buildTable() {
        SheetTable sheetTable = new SheetTable(sheet);

        Column column = sheet.getColumn(0);
        RowLabels labels = sheet.addRowLabels();

        for (int i = 0; i < model.getRowCount(); i++) {
            Cell cell = column.getCell(i);

            // Format, cell type and row label come from the model per row; for example, row 2 uses
            // getCellFormat(2), getCellType(2) and getRowLabel(2).
            cell.setFormat(model.getCellFormat(i));
            cell.setCellType(model.getCellType(i));

            labels.getLabelCell(i).setValue(model.getRowLabel(i));
        }

        column.setFormula(this);
        column.setColumnAdjustingWeight(1.0);

        sheet.fireSheetChanged();

        add(sheetTable, BorderLayout.CENTER);
    }
}
