/*
 * Detail panel for an import part, showing its name in a single-cell sheet under the row label
 * "Import-Statement". The panel is itself the column's formula, so the sheet reads the cell
 * through getValue and writes edits through setValue straight into the import part. Only deletable
 * parts get a text editor on that cell. The content, input and output hooks do nothing, and
 * refreshHeader also fires a sheet change so the cell shows the part's current name.
 */
package com.calnolio.common.dom.script.java;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.sheet.Cell;
import com.calnolio.lisa.widgets.sheet.CellFormula;
import com.calnolio.lisa.widgets.sheet.Column;
import com.calnolio.lisa.widgets.sheet.Sheet;
import com.calnolio.lisa.widgets.sheet.SheetTable;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;

import ln.base_data.i18n.UIText;

/** UI panel to display info on and edit import parts. */
class ImportPartPanel extends AbstractPartPanel implements CellFormula {

    private final ImportPart importPart;
    private final Sheet sheet = new Sheet(1, 1);

    /** Constructs the panel for an import part. */
    ImportPartPanel(DOMUIContext uiContext, ImportPart importPart) {
        super(uiContext, importPart);
        this.importPart = importPart;
        buildSheet();
    }

    @Override
    public Object getValue(Cell cell) {
        return importPart.getName();
    }

    @Override
    public boolean setValue(Cell cell, Object value) {
        // The edited value is cast to String and renamed through the part with the UI context; the
        // edit is always reported as accepted.
        importPart.setName((String) value, getUiContext());
        return true;
    }

    @Override
    void updateContent() {
        // content is not updated
    }

    @Override
    void updateInputs() {
        // args are not updated
    }

    @Override
    void updateOutputs() {
        // result is not updated
    }

    @Override
    void refreshHeader() {
        super.refreshHeader();
        // Without this event the cell would keep displaying the name read before the refresh.
        sheet.fireSheetChanged();
    }

    private void buildSheet() {
        // The shared factory format is cloned so that adding an editor does not alter other cells
        // using FORMAT_TRAVERSABLE_LEFT.
        LNCellFormat format = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
        if (importPart.isDeletable()) {
            format.setCellEditor(new StringField());
        }
        Column column = sheet.getColumn(0);
        column.getCell(0).setFormat(format);
        sheet.addRowLabels().getLabelCell(0).setValue(UIText.DE("Import-Statement"));
        column.setFormula(this);
        // Weight 1.0 gives this single column all of the extra width when the table is wider than
        // its content.
        column.setColumnAdjustingWeight(1.0);
        sheet.fireSheetChanged();

        SheetTable table = new SheetTable(sheet);
        table.setAutoCalcPreferredColumnWidth(true);
        getTopPanel().add(0, 0, table, FormPanel.HORIZONTAL_FILL);
        getTopPanel().addColToFillIfSpaceAvailable(table);
    }

}
