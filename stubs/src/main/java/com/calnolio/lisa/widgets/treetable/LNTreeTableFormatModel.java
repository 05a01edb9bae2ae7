package com.calnolio.lisa.widgets.treetable;

import com.calnolio.lisa.widgets.table.ColumnWidthContainer;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import ln.base_data.other.Symbol;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.treetable.LNTreeTableFormatModel}.
 * <p>
 * How the rows and cells of an {@link LNTreeTable} look. A cell shows its cell format on top of its
 * row's format (the row format gives what the cell format leaves open, e.g. font and colour); the
 * boolean {@code expanded} tells whether the node is expanded. Sizes are unscaled pixels unless a
 * {@link UIScaleContext} is passed; 0 or less leaves a size to the table.
 */
public interface LNTreeTableFormatModel {

	LNCellFormat getCellFormat(Object node, int column, boolean expanded);

	/**
	 * @return the format of the node's whole row, or null
	 */
	LNCellFormat getRowFormat(Object node, boolean expanded);

	/**
	 * @return the format of the cells of a column, as far as no node says otherwise
	 */
	LNCellFormat getColumnCellFormat(int column, boolean expanded);

	LNCellFormat getColumnLabelFormat(int labelRow, int column, boolean expanded);

	/**
	 * @return the symbol in front of the node in the tree column
	 */
	Symbol getSymbol(Object node);

	LNTableCellType getCellType(Object node, int column);

	int getRowHeight(Object node, boolean expanded, UIScaleContext uiScaleContext);

	void setRowHeight(Object node, int height);

	void setRowHeight(NodeHeightContainer[] heightContainers);

	int getColumnLabelRowHeight(int labelRow, UIScaleContext uiScaleContext);

	int getColumnWidth(int column, UIScaleContext uiScaleContext);

	void setColumnWidth(int column, int width);

	void setColumnWidth(ColumnWidthContainer[] columnWidths);

	double getColumnAdjustingWeight(int column);

	void setColumnAdjustingWeight(int column, double weight);

	/**
	 * @return the column whose width a drag on the right edge of the given column changes
	 */
	int getResizeColumnIndex(int column);

	void addTreeTableModelListener(LNTreeTableModel.Listener listener);

	void removeTreeTableModelListener(LNTreeTableModel.Listener listener);
}
