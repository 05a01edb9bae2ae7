package com.calnolio.lisa.widgets.table;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.table.DefaultColumnWidthSupport}.
 * <p>
 * Keeps the widths the user gives the columns; columns never resized get the default width (0, i.e.
 * the table decides, until {@link #setDefaultColumnWidth(int)}).
 */
public class DefaultColumnWidthSupport extends AbstractColumnWidthSupport {

	private final Map<Integer, Integer> widths = new HashMap<>();
	private int defaultColumnWidth;

	public DefaultColumnWidthSupport() {
	}

	/**
	 * @param width the width of columns the user has not resized
	 */
	public void setDefaultColumnWidth(int width) {
		this.defaultColumnWidth = width;
	}

	@Override
	public int getColumnWidth(int column) {
		Integer width = widths.get(column);
		return width == null ? defaultColumnWidth : width;
	}

	@Override
	public boolean setColumnWidth(int column, int width) {
		widths.put(column, Math.max(width, getMinColumnWidth(column)));
		return true;
	}
}
