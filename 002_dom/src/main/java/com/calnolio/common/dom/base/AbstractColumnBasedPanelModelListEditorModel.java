package com.calnolio.common.dom.base;

import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.widgets.listeditor.AbstractPanelModelListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.List;

import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;

/**
 * Helper class that allows ListEditorModels to be based on {@link Column} objects
 * that can easily be added as anonymous classes. This model is probably only useful
 * to create simple list editors that have to display complex cell types.
 * 
 *
 * @param <T> The value type.
 * 
 */
public abstract class AbstractColumnBasedPanelModelListEditorModel<T> extends AbstractPanelModelListEditorModel<T> {

    /**
     * see
     * {@link AbstractPanelModelListEditorModel#AbstractPanelModelListEditorModel(PanelModel, int, String, String...)}
     * 
     */
    protected AbstractColumnBasedPanelModelListEditorModel(PanelModel parentModel, int columnCount,
        String rowDataLabelKeySuffix, String... columnLabelKeySuffixes) {
        // Passes all arguments through unchanged. The column count given here is separate from the
        // size of the column list, which getColumnCount reports.
        super(parentModel, columnCount, rowDataLabelKeySuffix, columnLabelKeySuffixes);
    }

    /**
     * Same as the first constructor, but also sets the cell type of the row data cell.
     */
    protected AbstractColumnBasedPanelModelListEditorModel(PanelModel parentModel, int columnCount,
        LNTableCellType rowDataCellType, String rowDataLabelKeySuffix,
        String... columnLabelKeySuffixes) {
        super(parentModel, columnCount, rowDataCellType, rowDataLabelKeySuffix, columnLabelKeySuffixes);
    }

    /**
     * Also sets which column index is the master column. getCellFormat compares each column
     * against that index.
     */
    protected AbstractColumnBasedPanelModelListEditorModel(PanelModel parentModel, int columnCount, int masterColumnIndex,
        LNTableCellType rowDataCellType, String rowDataLabelKeySuffix,
        String... columnLabelKeySuffixes) {
        super(parentModel, columnCount, masterColumnIndex, rowDataCellType, rowDataLabelKeySuffix, columnLabelKeySuffixes);
    }

    /**
     * {@inheritDoc}
     */
    public final Object getValue(int row, int column) {
        // The column index selects the Column object from the list, and that column resolves the
        // row. An index outside the list size throws from List.get.
        return getColumnList().get(column).getValue(row);
    }

    /**
     * {@inheritDoc}
     */
    public void setValue(int row, int column, Object value) {
        // Fires a model change only when the column reports a real change, so setting an equal
        // value causes no repaint or listener work.
        if (getColumnList().get(column).setValue(row, value)) {
            fireModelChanged();
        }
    }

    /**
     * {@inheritDoc}
     */
    public final LNCellFormat getCellFormat(int row, int column) {
        // Each column learns whether it is the master column only through this comparison, so it
        // can format the master cell differently per row.
        return getColumnList().get(column).getCellFormat(row, getMasterColumnIndex() == column);
    }

    /**
     * Returns 1 since only one row is used for column labels.
     * 
     * {@inheritDoc}
     * 
     * @see Column#getColumnLabel()
     */
    public int getColumnLabelRowCount() {
        // Fixed at one because each Column provides a single label and has no label rows.
        return 1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @NotNull
    public Data getColumnLabel(int column, int row) {
        // The row argument is ignored because there is only one label row.
        return getColumnList().get(column).getColumnLabel();
    }

    /**
     * {@inheritDoc}
     * 
     * @see Column#getColumnLabelCellSpanning()
     */
    @Override
    public int getColumnLabelCellSpanning(int column, int row) {
        // Forwards the column's span as is. A value above 1 covers neighbouring label cells, so it
        // should stay within the number of columns.
        return getColumnList().get(column).getColumnLabelCellSpanning();
    }

    /**
     * {@inheritDoc}
     */
    public final LNTableCellType getCellType(int row, int column) {
        // Lets one column return a different cell type per row, for example to disable a cell or
        // leave it empty.
        return getColumnList().get(column).getCellType(row);
    }

    /**
     * {@inheritDoc}
     * 
     * @see #getColumnList()
     */
    public final int getColumnCount() {
        // The list is the single source for the count, so adding a column to the list is enough to
        // show it.
        return getColumnList().size();
    }

    /**
     * Method that must return the list containing all columns. The size of the returned list determines the number of
     * columns.
     * 
     * @return The columns.
     */
    protected abstract List<? extends Column> getColumnList();

    /**
     * Helper interface that is used by {@link AbstractColumnBasedPanelModelListEditorModel} to determine the columns.
     * Each column can assume different states so that it is possible to enable/disable each column per row or have
     * columns without any data (e.g. in case of a grid).
     * 
     */
    public static interface Column {

        /**
         * Returns the column label.
         * 
         * @return The column label.
         */
        @NotNull
        Data getColumnLabel();

        /**
         * Returns the number of cells over which the column label can span. By default returns 1. Overwrite this method
         * to create multi cell column labels. Shouldn't be altered within the lifetime of a column.
         * 
         * @return The number of columns over which the column span can span, including the column this column label is
         * set for (usable range: 1 to <i>number of columns</i>).
         */
        default int getColumnLabelCellSpanning() {
            // A span of one means the label covers only its own column.
            return 1;
        }

        /**
         * Returns the cell value.
         * 
         * @param row The row to get the cell value for.
         * @return The value to set when {@link LNTableCell#getValueOf(LNTableCellValueHelper)} is called.
         * {@link JFieldSupport} constraints are supported/taken into account. Must not be <code>null</code>.
         */
        Object getValue(int row);

        /**
         * Sets the cell value.
         * 
         * @param row The row to set the cell value for.
         * @param value The value to set when {@link LNTableCell#setValueTo(LNTableCellValueHelper)} is called. Supported
         * constraints/data types are explained in {@link #getValue(int)}.
         * @return Whether or not the value changed.
         */
        boolean setValue(int row, Object value);

        /**
         * Returns the cell format.
         * 
         * @param row The row to get the cell format for.
         * @param isMasterColumn Whether or not this is the master column of the {@link AbstractPanelModelListEditorModel}.
         * @return The cell format. See {@link LNCellFormat} for more details.
         */
        LNCellFormat getCellFormat(int row, boolean isMasterColumn);

        /**
         * Returns the cell type.
         * 
         * @param row The row to get the cell type for.
         * @return The cell type. See {@link LNCellEditorType} for more details.
         */
        LNTableCellType getCellType(int row);

    }

}
