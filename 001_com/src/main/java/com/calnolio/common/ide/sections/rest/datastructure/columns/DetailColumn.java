/*
 * Table column that shows an entry's details as a MediaDocument and edits them in an HTML editor
 * cell. An editable column uses one fixed format that carries the editor. A read-only column
 * reconfigures a second format on each request. It attaches an editor only when the row has
 * non-empty details and renders empty documents as blank cells.
 */
package com.calnolio.common.ide.sections.rest.datastructure.columns;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.rest.datastructure.IDEDataStructureEntry;
import com.calnolio.common.ide.sections.rest.datastructure.DataStructureEntryCellTypes;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.doc.ui.HTMLEditorCellEditor;
import com.calnolio.lisa.widgets.table.DefaultLNCellContentFormatter;
import com.calnolio.lisa.widgets.table.LNCellContentFormatter;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

public class DetailColumn<T extends IDEDataStructureEntry> implements DataStructureColumn<T> {

    private final LNCellFormat editableFormat;
    private final LNCellFormat readOnlyFormat;

    private final IDEContext context;
    private final boolean readOnly;

    /**
     * Shared by every instance; yields null for an empty MediaDocument so the cell renders blank,
     * and the value's string form otherwise.
     */
    private static final DefaultLNCellContentFormatter contentFormatter =
            new DefaultLNCellContentFormatter() {
                @Override
                public String toString(Object value) {
                    // Empty documents are shown as an empty cell
                    return (value instanceof MediaDocument && ((MediaDocument) value).isEmpty())
                        ? null
                        : value.toString();
                }
            };

    public DetailColumn(IDEContext ctx) {
        this(ctx, false);
    }

    public DetailColumn(IDEContext ctx, boolean readOnly) {
        // Both formats are private clones, so setting editors on them leaves the shared
        // FORMAT_TRAVERSABLE_LEFT template untouched.
        editableFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
        readOnlyFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

        this.context = ctx;
        // A read-only column never gets an editor on editableFormat; getCellFormat routes it
        // through getReadOnlyCellFormat instead.
        if (!readOnly) {
            editableFormat.setCellEditor(new HTMLEditorCellEditor(context));
        }
        this.readOnly = readOnly;
    }

    @Override
    public Object getValue(T rowObject, int side) {
        return rowObject.getDetails();
    }

    @Override
    public boolean updateRowObject(T rowObject, Object value, int side) {
        // Casts without a type check and always reports a change, even when the same document is
        // set again.
        rowObject.setDetails((MediaDocument) value);
        return true;
    }

    @Override
    public LNCellFormat getCellFormat(T rowObject) {
        return readOnly ? getReadOnlyCellFormat(rowObject) : editableFormat;
    }

    @Override
    public Data getColumnLabel(int index) {
        return UIText.DE("Details");
    }

    @Override
    public LNTableCellType getCellType(T rowObject) {
        return DataStructureEntryCellTypes.DETAILS_CELL_TYPE;
    }

    /**
     * Overrides the interface default, which would clone getCellFormat's result and strip its
     * editor. Here the single readOnlyFormat is mutated on each call, so it reflects the most
     * recently requested row.
     */
    @Override
    public LNCellFormat getReadOnlyCellFormat(T rowObject) {
        // Rows with details get an HTMLEditorCellEditor built with the extra true argument, so the
        // document can still be opened; null or empty details get no editor.
        if (rowObject.getDetails() != null && !rowObject.getDetails().isEmpty()) {
            readOnlyFormat.setCellEditor(new HTMLEditorCellEditor(context, true));
        } else {
            readOnlyFormat.setCellEditor(null);
        }
        readOnlyFormat.setCellContentFormatter((LNCellContentFormatter) contentFormatter);
        return readOnlyFormat;
    }
}
