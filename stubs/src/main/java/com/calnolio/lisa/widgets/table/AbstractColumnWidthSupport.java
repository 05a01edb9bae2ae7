package com.calnolio.lisa.widgets.table;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.table.AbstractColumnWidthSupport}.
 * <p>
 * Base of column width supports: the widths themselves are up to the subclass (none by default, so
 * the table decides); the adjusting weights are kept here (0, i.e. the column keeps its width, unless
 * set or given as default); a column can't get narrower than 20 pixels; a drag resizes the column itself.
 */
public abstract class AbstractColumnWidthSupport implements ColumnWidthSupport {

	private static final int MIN_WIDTH = 20;

	private final Map<Integer, Double> weights = new HashMap<>();
	private double defaultWeight;

	protected AbstractColumnWidthSupport() {
	}

	@Override
	public int getColumnWidth(int column) {
		return 0;
	}

	@Override
	public boolean setColumnWidth(int column, int width) {
		return false;
	}

	@Override
	public double getColumnAdjustingWeight(int column) {
		Double weight = weights.get(column);
		return weight == null ? defaultWeight : weight;
	}

	/**
	 * @param weight the adjusting weight of the columns that have none set (0 unless given)
	 */
	public void setDefaultColumnAdjustingWeight(double weight) {
		this.defaultWeight = weight;
	}

	@Override
	public boolean setColumnAdjustingWeight(int column, double weight) {
		weights.put(column, weight);
		return true;
	}

	@Override
	public int getMinColumnWidth(int column) {
		return MIN_WIDTH;
	}

	@Override
	public int getResizeColumnIndex(int column) {
		return column;
	}
}
