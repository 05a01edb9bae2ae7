package com.calnolio.lisa.datawrapper.data;

import java.util.List;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.datawrapper.data.ValueListCapable}.
 * <p>
 * Something that holds a list of rows of values to be edited in a value list (e.g. the example data of a table of a
 * data model): the columns and the rows.
 */
public interface ValueListCapable {

	/** @return the columns of the rows */
	DataRowMetaData getMetaData();

	/** @return the rows (changes to the list change the values held) */
	List<MutableInputDataRow> getRowList();
}
