package com.calnolio.common.ide.widgets.listeditormodel;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.List;

import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;

/**
 * AbstractIDEListEditorModel that allows hiding one or multiple columns of the underlying list of columns.
 *
 * @param <T> The contained type of the complex List backing this abstract model.
 */
public abstract class AbstractColumnHidingIDEListEditorModel<T extends ComplexProperty> extends AbstractIDEListEditorModel<T> {

    @SafeVarargs
    protected AbstractColumnHidingIDEListEditorModel(IDEContext context, IDEDPSectionModel sectionModel, String listPropertyName, int rowIndex, Column<T> initialColumn, Column<T>... additionalColumns) {
        super(context, sectionModel, listPropertyName, rowIndex, initialColumn, additionalColumns);
    }

    protected AbstractColumnHidingIDEListEditorModel(IDEContext context, IDEDPSectionModel sectionModel, String listPropertyName, int rowCount, List<Column<T>> columnList) {
        super(context, sectionModel, listPropertyName, rowCount, columnList);
    }

    protected AbstractColumnHidingIDEListEditorModel(IDEContext context, IDEDPSectionModel sectionModel, String listPropertyName, int rowCount, ColumnListCreator<T> creator) {
        super(context, sectionModel, listPropertyName, rowCount, creator);
    }

    /**
     * Constructor that leaves static definition of the column list to subclasses.
     * Use this constructor if subclasses need to make additional calls before creating the list of columns.
     */
    protected AbstractColumnHidingIDEListEditorModel(IDEContext context, IDEDPSectionModel sectionModel, String listPropertyName, int rowCount) {
        super(context, sectionModel, listPropertyName, rowCount);
    }

    /**
     * Should map a given virtual column index to a "real column" column index.
     *
     * Virtual Columns are the indices shown in the table widget. Real columns are the ones in the underlying columnList.
     *
     * If no columns are hidden, this method should simply return the virtual column index.
     *
     * If columns are hidden, then this method and {@link AbstractColumnHidingIDEListEditorModel#getVirtualColumnCount(int)}
     * must ensure that the rendered column count in the table widget matches the actual column count (after hiding) of this model.
     * @param virtualColumnIndex A virtual column index. Will generally start at 0 and end at {@link #getColumnCount()}
     * @return The corresponding "real column" index
     */
    protected abstract int getVirtualColumnIndex(int virtualColumnIndex);

    /**
     * Should calculate the reduced number of actually displayed columns in the table from the supplied "real column" count.
     *
     * If no columns are hidden, this method should simply return the initially supplied columnCount.
     *
     * If columns are hidden, then this method and {@link AbstractColumnHidingIDEListEditorModel#getVirtualColumnIndex(int)}
     * must ensure that the rendered column count in the table widget matches the actual column count (after hiding) of this model.
     * @param unhiddenColumnCount The number of columns that have not been hidden
     * @return The number of columns that will be rendered based on the column info of this model
     */
    protected abstract int getVirtualColumnCount(int unhiddenColumnCount);

    @NotNull
    @Override
    public Data getColumnLabel(int column, int labelRow) {
        // Every column index coming from the widget is virtual and must be mapped to a real column
        // before delegating; the row and label row indices are passed unchanged.
        return super.getColumnLabel(getVirtualColumnIndex(column), labelRow);
    }

    @Override
    public Object getValue(int row, int column) {
        // The mapped index must be below the real column count, otherwise the column lookup in the
        // base class fails.
        return super.getValue(row, getVirtualColumnIndex(column));
    }

    @Override
    public void setValue(int row, int column, Object value) {
        // Edits are written to the real column, so a mapping error here changes the wrong property
        // of the row object.
        super.setValue(row, getVirtualColumnIndex(column), value);
    }

    @Override
    public LNCellFormat getCellFormat(int row, int column) {
        return super.getCellFormat(row, getVirtualColumnIndex(column));
    }

    @Override
    public LNTableCellType getCellType(int row, int column) {
        // The base class answers with the empty-row cell type when the list is empty, so in that
        // case the mapped column does not matter.
        return super.getCellType(row, getVirtualColumnIndex(column));
    }

    @Override
    public int getColumnCount() {
        // The widget sees only the reduced count; getVirtualColumnIndex must map every index from
        // 0 to this count minus one to a valid real column.
        return getVirtualColumnCount(super.getColumnCount());
    }
}
