package com.calnolio.lisa.excel.export;

import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.ui_scaling.dto.UIScaleContext;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.excel.export.ExcelExportTree}.
 * <p>
 * A tree table written to a sheet: column label rows on top, then one row per node (depth first), the first column
 * indented by the node's level. Widths and heights are in pixels at the given scale.
 */
public interface ExcelExportTree extends ExcelExportObject {

	Object getRoot();

	int getChildCount(Object node);

	Object getChild(Object node, int index);

	/** @return how many columns the node's cell in {@code column} spans (1 for a plain cell) */
	int getColumnSpanning(int row, int column);

	/** @return how many columns the label spans (1 for a plain label) */
	int getColumnLabelSpanning(int labelRow, int column);

	int getColumnCount();

	int getColumnLabelRowCount();

	Object getDataItem(Object node, int column);

	Object getColumnLabel(int labelRow, int column);

	int getColumnWidth(int column, UIScaleContext context);

	int getRowHeight(Object node, boolean expanded, UIScaleContext context);

	int getColumnLabelRowHeight(int labelRow, UIScaleContext context);

	/** @return the format of the node's cell, null for the default */
	LNCellFormat getCellFormat(Object node, int column);

	/** @return the format of the label, null for the default */
	LNCellFormat getColumnLabelFormat(int labelRow, int column);

	boolean isRootVisible();

	/** @return whether the node is shown collapsed (its children hidden) */
	boolean isCollapsed(Object node);
}
