package com.calnolio.lisa.excel.export;

import javax.swing.tree.TreePath;

import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;
import com.calnolio.lisa.widgets.treetable.LNTreeTableFormatModel;
import com.calnolio.lisa.widgets.treetable.LNTreeTableModel;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import ln.base_data.Data;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.excel.export.LNTreeTableExcelExportTree}.
 * <p>
 * An {@link LNTreeTable} as a sheet: its model's nodes, columns and labels with the formats, widths and heights of
 * its format model.
 */
public class LNTreeTableExcelExportTree implements ExcelExportTree {
	private final LNTreeTable treeTable;
	private final boolean asExpanded;
	private final Data sheetName;

	/**
	 * @param asExpanded whether nodes count as collapsed where the tree table shows them collapsed ({@code true}) or
	 *            the whole tree counts as expanded ({@code false})
	 */
	public LNTreeTableExcelExportTree(LNTreeTable treeTable, boolean asExpanded, Data sheetName) {
		this.treeTable = treeTable;
		this.asExpanded = asExpanded;
		this.sheetName = sheetName;
	}

	public LNTreeTable getTreeTable() {
		return treeTable;
	}

	private LNTreeTableModel model() {
		return treeTable.getModel();
	}

	private LNTreeTableFormatModel formats() {
		return treeTable.getFormatModel();
	}

	@Override
	public Data getSheetName() {
		return sheetName;
	}

	@Override
	public Object getRoot() {
		return model() == null ? null : model().getRoot();
	}

	@Override
	public int getChildCount(Object node) {
		return model().getChildCount(node);
	}

	@Override
	public Object getChild(Object node, int index) {
		return model().getChild(node, index);
	}

	@Override
	public int getColumnSpanning(int row, int column) {
		return 1;
	}

	@Override
	public int getColumnLabelSpanning(int labelRow, int column) {
		return 1;
	}

	@Override
	public int getColumnCount() {
		return model() == null ? 0 : model().getColumnCount();
	}

	@Override
	public int getColumnLabelRowCount() {
		return model() == null ? 0 : model().getColumnLabelRowCount();
	}

	@Override
	public Object getDataItem(Object node, int column) {
		return model().getDataItem(node, column);
	}

	@Override
	public Object getColumnLabel(int labelRow, int column) {
		return model().getColumnLabel(labelRow, column);
	}

	@Override
	public int getColumnWidth(int column, UIScaleContext context) {
		return formats() == null ? 0 : formats().getColumnWidth(column, context);
	}

	@Override
	public int getRowHeight(Object node, boolean expanded, UIScaleContext context) {
		return formats() == null ? 0 : formats().getRowHeight(node, expanded, context);
	}

	@Override
	public int getColumnLabelRowHeight(int labelRow, UIScaleContext context) {
		return formats() == null ? 0 : formats().getColumnLabelRowHeight(labelRow, context);
	}

	@Override
	public LNCellFormat getCellFormat(Object node, int column) {
		return formats() == null ? null : formats().getCellFormat(node, column, !isCollapsed(node));
	}

	@Override
	public LNCellFormat getColumnLabelFormat(int labelRow, int column) {
		return formats() == null ? null : formats().getColumnLabelFormat(labelRow, column, true);
	}

	@Override
	public boolean isRootVisible() {
		return treeTable.isRootVisible();
	}

	@Override
	public boolean isCollapsed(Object node) {
		if (!asExpanded || model().isLeaf(node)) {
			return false;
		}
		TreePath path = treeTable.getTreePath(node);
		return path == null || !treeTable.isExpanded(path);
	}

	@Override
	public String toString() {
		return "LNTreeTableExcelExportTree[" + sheetName + "]";
	}
}
