package com.calnolio.lisa.widgets.table;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.table.LNTableCellTypeValueConverter}.
 * <p>
 * Belongs to an {@link LNTableCellType}: which other cell types it accepts pasted values from, and how
 * it converts them.
 */
public interface LNTableCellTypeValueConverter {

	/**
	 * @return the value converted for the owning cell type
	 */
	Object convertValue(Object value);

	/**
	 * @return whether values of the given source type may be pasted into the owning type
	 */
	boolean isCompatibleWith(LNTableCellType cellType);
}
