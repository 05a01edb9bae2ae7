package com.calnolio.lisa.widgets.selectionsearch;

import ln.base_data.Data;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.selectionsearch.SearchResult}: one hit of
 * a search.
 */
public interface SearchResult {

	/**
	 * @return the text that names the hit
	 */
	Data getIdentifierLabel();
}
