package com.calnolio.common.ide.util.excel.export;

/**
 * To describe the content of a table
 * for the Excel export (a table being a grid of cells
 * containing objects).
 *
 * Do not mix up the global row and column indices
 * with the local indices used in parts of this interface.
 * The former refer to the whole table while the latter are meant to
 * work per formatting zone (main cells, row labels or column labels).
 *
 * @see IDEExcelExportTableWrapper
 */
public interface IDEExcelExportTable extends IDEExcelExportObject {

    /**
     * Returns the number of columns.
     *
     * @return the number of columns in the table.
     * @see #getRowCount()
     */
    int getColumnCount();

    /**
     * Returns the number of rows.
     *
     * @return the number of rows in the table.
     */
    int getRowCount();

    /**
     * 0 should be interpreted as auto size row height.
     * A negative value should be interpreted as auto size row height as well.
     *
     * @param row The absolute row index of the table
     * @return The preferred (initial!) row height for the given row
     */
    int getRowHeight(int row);

    /**
     * 0 should be interpreted as auto size column width.
     * A negative value should be interpreted as auto size column width as well.
     *
     * @param column    The absolute column index of the table
     * @return The preferred column width for the given column
     */
    int getColumnWidth(int column);

    /**
     * Defines the column spanning of a cell.
     * A value of 1 means no further columns to the right belong to the specific cell.
     * A value greater than 1 means, the specified amount of columns to the right
     * are merged in their row with the specified cell.
     *
     * @param row   Absolute row index of the table
     * @param column    Local column index. Starting at 0.
     * @return  The column count where the cell specified by the row and column identifiers spans
     */
    int getColumnSpanning(int row, int column);

    /**
     * Defines how many columns should be reserved to the left in every row for the row label
     * (to be displayed using {@link #getRowLabel(int, int)}).
     * Should be 0 if there are no row labels.
     *
     * @return  The number of row label columns
     */
    int getRowLabelColumnCount();

    /**
     * Defines the data cells (optional) to display in the reserved row label columns
     * (reserved depending on {@link #getRowLabelColumnCount()}) of the table.
     * Null can be returned to add no content to a reserved row label column.
     *
     * @param row       The absolute row index of the table
     * @param column    The local column index before {@link #getRowLabelColumnCount()}. Indexing starts at 0.
     * @return  The object to display in the row label
     * @see #getRowLabelColumnCount()
     */
    Object getRowLabel(int row, int column);

    /**
     * Defines how many rows should be reserved for the column label
     * (analog to {@link #getRowLabelColumnCount()}).
     * Should be 0 if there are no column labels.
     *
     * @return The number of column label rows
     */
    int getColumnLabelRowCount();


    /**
     * Defines the data cells (optional) to display in the reserved column label rows
     * (reserved depending on {@link #getColumnLabelRowCount()}) of the table.
     * Null can be returned to add no content to a reserved column label row.
     *
     * @param row       The local row index before {@link #getColumnLabelRowCount()}. Indexing starts at 0.
     * @param column    The absolute column index of the table
     * @return  The object to display as column label
     * @see #getColumnLabelRowCount()
     */
    Object getColumnLabel(int row, int column);

    /**
     * To display data items inside the table cells.
     *
     * @param row       The absolute row index of the table
     * @param column    The local column index. Indexing starts at 0.
     *
     * @return     null or the object to add to the table
     */
    Object getDataItem( int row, int column );

    /**
     * Allows to provide specific formatting instructions for every cell.
     *
     * @param row       The absolute (global) row index of the table
     * @param column    The local column index of the affected formatting zone
     * @return      The format the cell given by {@code row} and {@code column} shall get, or null
     */
    IDEExcelCellFormat getCellFormat(int row, int column);

}
