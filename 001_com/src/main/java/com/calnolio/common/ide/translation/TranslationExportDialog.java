/*
 * Shows the export object's texts in an editable table and imports the edited rows when the user
 * confirms. The constructor prepares the export object and then installs a table model and a
 * format model, and both read rows and columns from that object on every call. Each cell write
 * goes through its column's setDataItem, and a row is recorded in changedRows only when the column
 * reports a change. On OK, editing is stopped and the dialog is closed; if any row changed, the
 * translations are updated from an import object built from those rows, the export languages and
 * the format.
 */
package com.calnolio.common.ide.translation;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;
import com.calnolio.lisa.widgets.table.AbstractLNTableModel;
import com.calnolio.lisa.widgets.table.DefaultLNTableFormatModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import ln.base_data.i18n.UIText;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;

/**
 * Dialog showing the texts of an {@link IDETranslationExportObject} as a table in which the language columns can be
 * edited. On OK the changed rows are applied to the nodes as one undoable import.
 */
public final class TranslationExportDialog {

    private final IDEContext ideContext;
    private final IDETranslationExportObject exportObject;
    /**
     * Insertion-ordered set: rows are imported in the order they were first edited, and a row
     * whose cells change several times is still imported once.
     */
    private final Set<TranslationCollector> changedRows = new LinkedHashSet<>();
    private final LNTable table = new LNTable();

    private TranslationExportDialog(IDEContext ideContext, IDETranslationExportObject exportObject) {
        this.ideContext = ideContext;
        this.exportObject = exportObject;
        // Runs before the models are installed, so the table's first reads of rows and columns
        // already see the prepared export.
        exportObject.prepareExport();
        table.setModel(new TranslationTableModel());
        table.setFormatModel(new TranslationFormatModel());
    }

    public static void show(IDEContext ideContext, IDETranslationExportObject exportObject) {
        TranslationExportDialog content = new TranslationExportDialog(ideContext, exportObject);
        XOKCancelDialog dialog = DialogBuilder.forOKCancel(ideContext)
                .owner(ideContext)
                .title(UIText.DE("Elemente \u00fcbersetzen"))
                .content(LNScrollPane.create(content.table))
                .preferredSize(900, 600)
                .onCommit(content::onCommit)
                .create();
        dialog.show();
    }

    private void onCommit(Runnable closeDialog) {
        // Ends editing of the current cell so that a value still in its editor goes through
        // setDataItem and reaches changedRows before the set is checked.
        table.stopEditing();
        closeDialog.run();
        // Unchanged rows would not alter any node, so only the edited ones are imported.
        if (!changedRows.isEmpty()) {
            // The set is copied into a list and the import object is built inside the supplier
            // handed to updateTranslations, not here.
            IDETranslationUtil.updateTranslations(ideContext, () -> IDETranslationImportObject.createFromTextRowObject(
                    ideContext, new ArrayList<>(changedRows), exportObject.getExportLanguages(),
                    exportObject.getFormat()));
        }
    }

    private class TranslationTableModel extends AbstractLNTableModel {

        @Override
        public int getRowCount() {
            return exportObject.getRows().size();
        }

        @Override
        public int getColumnCount() {
            return exportObject.getColumns().size();
        }

        @Override
        public Object getDataItem(int row, int column) {
            // A cell's value is its column's view of the row object, so what is shown is decided
            // per column.
            return exportObject.getColumns().get(column).getDataItem(exportObject.getRows().get(row));
        }

        @Override
        protected boolean setDataItem(int row, int column, Object value) {
            TranslationCollector collector = exportObject.getRows().get(row);
            // empty input clears the translation
            Object text = value == null || value.toString().isEmpty() ? null : value;
            // Only a change the column reports marks the row, so retyping the same text adds
            // nothing to the import.
            boolean changed = exportObject.getColumns().get(column).setDataItem(collector, text);
            if (changed) {
                changedRows.add(collector);
            }
            return changed;
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            // Editability is decided per column and is the same for every row.
            return exportObject.getColumns().get(column).isEditable();
        }

        @Override
        public int getColumnLabelRowCount() {
            // One header row holding the column labels and no row label column.
            return 1;
        }

        @Override
        public int getRowLabelColumnCount() {
            return 0;
        }

        @Override
        public Object getColumnLabel(int labelRow, int column) {
            return exportObject.getColumns().get(column).getTranslatedColumnLabel();
        }

        @Override
        public Object getRowLabel(int row, int labelColumn) {
            return null;
        }
    }

    private class TranslationFormatModel extends DefaultLNTableFormatModel {

        /**
         * One format instance, with a string field as its editor, is shared by all editable
         * columns.
         */
        private final LNCellFormat editableFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

        TranslationFormatModel() {
            editableFormat.setCellEditor(new StringField());
        }

        @Override
        public LNCellFormat getColumnCellFormat(int column, boolean selected) {
            if (exportObject.getColumns().get(column).isEditable()) {
                return editableFormat;
            }
            // Columns that are not editable keep the default format.
            return super.getColumnCellFormat(column, selected);
        }
    }
}
