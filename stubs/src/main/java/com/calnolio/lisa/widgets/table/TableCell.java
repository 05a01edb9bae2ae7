package com.calnolio.lisa.widgets.table;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.table.TableCell}: a cell position.
 */
public interface TableCell {

	int getRow();

	int getColumn();
}
