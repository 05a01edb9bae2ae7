package com.calnolio.lisa.widgets.table;

import com.calnolio.ui_scaling.dto.UIScaleContext;

import java.util.HashMap;
import java.util.Map;

import ln.base_data.other.Symbol;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.table.DefaultLNTableFormatModel}.
 * <p>
 * Formats every cell with its column's format ({@link LNCellFormatFactory#FORMAT_TRAVERSABLE_LEFT} unless
 * overridden), labels with the column label format; keeps the widths the user gives the columns.
 */
public class DefaultLNTableFormatModel implements LNTableFormatModel {

	private final ColumnWidthSupport columnWidthSupport;
	private final Map<Integer, Double> adjustingWidths = new HashMap<>();

	public DefaultLNTableFormatModel() {
		this(new DefaultColumnWidthSupport());
	}

	public DefaultLNTableFormatModel(ColumnWidthSupport columnWidthSupport) {
		this.columnWidthSupport = columnWidthSupport;
	}

	@Override
	public LNCellFormat getCellFormat(int row, int column, boolean selected) {
		return getColumnCellFormat(column, selected);
	}

	/**
	 * @return the format of the cells of a column
	 */
	public LNCellFormat getColumnCellFormat(int column, boolean selected) {
		return LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT;
	}

	@Override
	public LNCellFormat getColumnLabelFormat(int labelRow, int column) {
		return LNCellFormatFactory.FORMAT_COLUMN_LABEL_CENTER;
	}

	@Override
	public Symbol getSymbol(int row, int column) {
		return Symbol.NIL;
	}

	@Override
	public int getColumnWidth(int column, UIScaleContext uiScaleContext) {
		int width = columnWidthSupport.getColumnWidth(column);
		return width <= 0 || uiScaleContext == null ? width : uiScaleContext.scaleValue(width);
	}

	@Override
	public void setColumnWidth(int column, int width) {
		columnWidthSupport.setColumnWidth(columnWidthSupport.getResizeColumnIndex(column), width);
	}

	@Override
	public double getColumnAdjustingWidth(int column) {
		Double weight = adjustingWidths.get(column);
		return weight != null ? weight : columnWidthSupport.getColumnAdjustingWeight(column);
	}

	@Override
	public void setColumnAdjustingWidth(int column, double weight) {
		adjustingWidths.put(column, weight);
	}
}
