package com.calnolio.lisa.widgets.treetable;

import com.calnolio.lisa.widgets.table.ColumnWidthContainer;
import com.calnolio.lisa.widgets.table.DefaultColumnWidthSupport;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableFormatViewModel}.
 * <p>
 * A tree table model that is its own format model; the formats default as in
 * {@link DefaultLNTreeTableFormatModel}.
 */
public abstract class AbstractLNTreeTableFormatViewModel extends AbstractLNTreeTableViewModel implements LNTreeTableFormatModel {

	private final DefaultColumnWidthSupport columnWidths = new DefaultColumnWidthSupport();
	private final Map<Object, Integer> rowHeights = new IdentityHashMap<>();

	protected AbstractLNTreeTableFormatViewModel(Object root) {
		super(root);
	}

	@Override
	public LNCellFormat getCellFormat(Object node, int column, boolean expanded) {
		return getColumnCellFormat(column, expanded);
	}

	@Override
	public LNCellFormat getRowFormat(Object node, boolean expanded) {
		return null;
	}

	@Override
	public LNCellFormat getColumnCellFormat(int column, boolean expanded) {
		return LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT;
	}

	@Override
	public LNCellFormat getColumnLabelFormat(int labelRow, int column, boolean expanded) {
		return LNCellFormatFactory.FORMAT_COLUMN_LABEL_CENTER;
	}

	@Override
	public LNTableCellType getCellType(Object node, int column) {
		return LNTableCellType.STRING_CELL_TYPE;
	}

	@Override
	public int getRowHeight(Object node, boolean expanded, UIScaleContext uiScaleContext) {
		Integer height = rowHeights.get(node);
		return height == null ? 0 : uiScaleContext == null ? height : uiScaleContext.scaleValue(height);
	}

	@Override
	public void setRowHeight(Object node, int height) {
		rowHeights.put(node, height);
		fireTreeTableModelEvent(new LNTreeTableModelEvent(this, LNTreeTableModelEvent.Type.ROW_HEIGHT_CHANGED));
	}

	@Override
	public void setRowHeight(NodeHeightContainer[] heightContainers) {
		for (NodeHeightContainer container : heightContainers) {
			rowHeights.put(container.getNode(), container.getHeight());
		}
		fireTreeTableModelEvent(new LNTreeTableModelEvent(this, LNTreeTableModelEvent.Type.ROW_HEIGHT_CHANGED));
	}

	@Override
	public int getColumnLabelRowHeight(int labelRow, UIScaleContext uiScaleContext) {
		return 0;
	}

	@Override
	public int getColumnWidth(int column, UIScaleContext uiScaleContext) {
		int width = columnWidths.getColumnWidth(column);
		return width <= 0 || uiScaleContext == null ? width : uiScaleContext.scaleValue(width);
	}

	@Override
	public void setColumnWidth(int column, int width) {
		columnWidths.setColumnWidth(column, width);
	}

	@Override
	public void setColumnWidth(ColumnWidthContainer[] widths) {
		for (ColumnWidthContainer container : widths) {
			setColumnWidth(container.getColumn(), container.getWidth());
		}
		fireTreeTableColumnWidthChanged();
	}

	@Override
	public double getColumnAdjustingWeight(int column) {
		return columnWidths.getColumnAdjustingWeight(column);
	}

	@Override
	public void setColumnAdjustingWeight(int column, double weight) {
		columnWidths.setColumnAdjustingWeight(column, weight);
		fireTreeTableColumnWidthChanged();
	}

	@Override
	public int getResizeColumnIndex(int column) {
		return column;
	}

	/**
	 * Tells the tree tables that the column widths changed.
	 */
	public void fireTreeTableColumnWidthChanged() {
		fireTreeTableModelEvent(new LNTreeTableModelEvent(this, LNTreeTableModelEvent.Type.COLUMN_WIDTH_CHANGED));
	}
}
