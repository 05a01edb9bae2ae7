package com.calnolio.common.ide.widgets.listeditormodel.column;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.data.CellTypes;
import com.calnolio.common.ide.widgets.IDEReferenceCellEditor;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.table.LNCellEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.Nullable;

/**
 * The abstract column in which the data types are shown for the owner type T.
 *
 * @param <T> The dashboard object which holds the data type.
 */
public abstract class AbstractDataTypeColumn<T> implements Column<T> {
    /**
     * A clone per instance, so the formatter and editor set below affect only this column.
     */
    protected final LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
    protected final IDEContext ideContext;

    /**
     * Creates a new instance with a given Editor.
     *
     * @param context      The IDE context
     * @param cellEditor   The cellEditor responsible for editing the value in the column. {@code null} if there is no cell editor defined.
     */
    public AbstractDataTypeColumn(IDEContext context, @Nullable LNCellEditor cellEditor) {
        this.ideContext = context;
        // Both constructors install the formatter, so data types are shown the same way whether or
        // not an editor is present.
        cellFormat.setCellContentFormatter(new IDEReferenceCellEditor.CellContentFormatter(context));
        // A null editor is accepted and leaves the cell without one.
        cellFormat.setCellEditor(cellEditor);
    }

    /**
     * Constructs an instance without a cellEditor
     *
     * @param context The IDE context
     */
    protected AbstractDataTypeColumn(IDEContext context) {
        this.ideContext = context;
        cellFormat.setCellContentFormatter(new IDEReferenceCellEditor.CellContentFormatter(context));
    }

    /**
     * {@inheritDoc}
     *
     * <p>Returns no changed data.
     */
    @Override
    public boolean updateRowObject(T value, Object data, int row) {
        // Read-only by default; subclasses that support edits override this and return true only
        // when the owner changed.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LNCellFormat getCellFormat(T value) {
        return cellFormat;
    }

    /**
     * {@inheritDoc}
     * The label "Datentyp" is returned.
     */
    @Override
    public Data getColumnLabel(int col) {
        return UIText.DE("Datentyp");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LNTableCellType getCellType(T value) {
        return CellTypes.IDE_DATA_TYPE_BUILDER_CELL_TYPE;
    }

}
