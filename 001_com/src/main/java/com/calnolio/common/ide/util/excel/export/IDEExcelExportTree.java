package com.calnolio.common.ide.util.excel.export;

/**
 * To describe the content of a tree.
 *
 * @see IDEExcelExportTreeWrapper
 */
public interface IDEExcelExportTree extends IDEExcelExportObject {

    /**
     * Returns the root node of a tree or null if the tree has no nodes.
     *
     * @return  the root of a tree or null
     */
    Object getRoot();

    /**
     * Returns the number of children of {@code node}.
     *
     * @param node    a node in the tree, obtained from this data source
     * @return    the number of children of {@code node}
     */
    int getChildCount(Object node);

    /**
     * Returns the child of {@code object} at local index {@code index}.
     * {@code index} has to be a value between 0 and
     * {@link #getChildCount(Object)}{@code (object) - 1}.
     *
     * @param object  a node in the tree, obtained from this data source
     * @param index     To specify the position of the child to obtain. Indexing starts at 0.
     * @return      The child of {@code object} at index {@code index}
     */
    Object getChild(Object object, int index);

    /**
     * Allows the nodes of a column
     * to span over multiple columns.
     *
     * @param      column   A column index which specifies the affected column. Indexing starts at 0.
     * @return     For example 2=this node spans over the next column to the
     *             right of the starting column;
     *             1=normal size, so the node does not span
     */
    int getColumnSpanning(int column);

    /**
     * Allows the column label cells to span over multiple columns.
     *
     * @param      x   A local index which specifies the affected column label row. Indexing starts at 0.
     * @param      column   A column index which specifies the affected column. Indexing starts at 0.
     * @return     For example 2=this cell spans over the next column to the
     *             right of the starting column;
     *             1=normal size, so the cell does not span
     */
    int getColumnLabelSpanning(int x, int column);

    /**
     * The column count of the export table.
     *
     * @return the number of columns in the table
     */
    int getColumnCount();

    /**
     * The column label row count of the export table.
     *
     * @return Returns the row count of the column label or 0 if there is no column label
     */
    int getColumnLabelRowCount();

    /**
     * Returns the data item of a node for the given column.
     *
     * @param treeNode      a node in the tree, obtained from this data source
     * @param column       The column index for the data item. Indexing starts at 0.
     *
     * @return  null or the data item to add to the table
     * @see #getColumnCount()
     */
    Object getDataItem(Object treeNode, int column);

    /**
     * Returns the column label to display in the given column label cell.
     *
     * @param y  The column label row index. Indexing starts at 0.
     * @param x  The column index. Indexing starts at 0.
     *
     * @return  null or the column label to add to the table
     * @see #getColumnLabelRowCount()
     */
    Object getColumnLabel(int y, int x);

    /**
     * The width of a column.
     * <p><strong>0 should be handled as auto size column width.</strong></p>
     * A negative value should be interpreted as auto size column width as well.
     *
     * @param columnIndex
     * @return the column width
     */
    int getColumnWidth(int columnIndex);

    /**
     * The height of a row.
     * <strong>0 should be handled as auto size row height.</strong>
     * A negative value should be interpreted as auto size row height as well.
     *
     * @param treeNode  a node in the tree, obtained from this data source
     * @param expanded      Specifies whether the node is expanded or not
     * @return the row height
     */
    int getRowHeight(Object treeNode, boolean expanded);

    /**
     * Specifies the height of the rows for the column labels.
     * This method makes only sense if {@link #getColumnLabelRowCount()} is greater zero!
     * <p><strong>0 should be handled as auto size row height.</strong>
     * A negative value should be interpreted as auto size row height as well.
     *
     * @param y The row index of the column label row. Indexing starts at 0.
     * @return The row height
     */
    int getColumnLabelRowHeight(int y);

    /**
     * A node's Excel cell formatting, taking effect after export.
     *
     * @param node  a node of the tree
     * @param column    The column of the export table
     * @return The cell format to apply to the given cell, or null
     */
    IDEExcelCellFormat getCellFormat(Object node, int column);

    /**
     * Column label cell formatting, taking effect after export.
     *
     * @param row      Local row index of the column label. Indexing starts at 0.
     * @param column    Local column index. Indexing starts at 0.
     * @return  The cell format to apply to the given column label cell, or null
     */
    IDEExcelCellFormat getColumnLabelFormat(int row, int column);

    /**
     * Denotes whether the root node is visible.
     *
     * @return true, if the root node is visible
     */
    boolean isRootVisible();

    /**
     * Denotes whether the node is collapsed.
     *
     * @param node      The node to check for collapsed state
     * @return true, if the node is collapsed
     */
    boolean isCollapsed(Object node);

}
